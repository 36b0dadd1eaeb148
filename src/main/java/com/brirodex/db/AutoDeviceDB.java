/*
 * Stores the device each user saved in the autoDevice table, keyed by the user id held in
 * StaticDatas.userId. Callers must call open() first, which gets a writable database from
 * DatabaseOpeation; before that every method returns its empty default. insert updates the user's
 * rows when check finds any, and adds a row only otherwise. updateData and delete match the device
 * id ignoring case, and getData reads back the row with the largest index_id.
 */
package com.brirodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;

public class AutoDeviceDB {
	private final String TABLE_NAME = "autoDevice";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String PASSWORK = "passWork";
	private final String NAME = "name";
	private final String CITY = "city";

	/**
	 * Set only by open(); close() uses it, so close() must follow open().
	 */
	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;

	public AutoDeviceDB(Context ctx) {
		mCtx = ctx;
	}

	public AutoDeviceDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 检查当前用户是否已保存设备信息
	private boolean check() {
		boolean flag = false;
		// Without a user id no row can match, so this reports no record without querying.
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| mDb == null)
			return flag;
		// Only the row count is used; the selected columns are never read.
		Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, PASSWORK, NAME, CITY }, USERID + "=?",
				new String[] { StaticDatas.userId }, null, null, null, null);
		if (mCursor.getCount() != 0) {
			flag = true;
		}
		mCursor.close();
		return flag;
	}

	// 保存当前用户的设备信息，已有记录时覆盖
	public void insert(DeviceData devicedata) {
		if (devicedata == null)
			return;
		String deviceId = devicedata.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return;
		// Device ids are stored upper-cased, so updateData and delete can compare them against
		// upper(deviceId) whatever case the caller used; for example, 'ab12' is stored as 'AB12'.
		deviceId = deviceId.toUpperCase();
		String passwork = devicedata.getPasswork();
		String name = devicedata.getName();
		String city = devicedata.getCity();
		// Missing text fields are saved as empty strings rather than null.
		if (passwork == null)
			passwork = "";
		if (name == null)
			name = "";
		if (city == null)
			city = "";
		// An existing row for the user is overwritten in place, device id included, so repeated
		// saves for one user do not add rows; only a user with no row gets an insert.
		if (check()) {
			ContentValues updateCv = new ContentValues();

			updateCv.put(DEVICEID, deviceId);
			updateCv.put(PASSWORK, passwork);
			updateCv.put(NAME, name);
			updateCv.put(CITY, city);

			mDb.update(TABLE_NAME, updateCv, USERID + "=?",
					new String[] { StaticDatas.userId });
		} else {
			ContentValues initialValues = new ContentValues();

			initialValues.put(USERID, StaticDatas.userId);
			initialValues.put(DEVICEID, deviceId);
			initialValues.put(PASSWORK, passwork);
			initialValues.put(NAME, name);
			initialValues.put(CITY, city);

			mDb.insert(TABLE_NAME, null, initialValues);
		}
	}

	/**
	 * Changes password, name and city only in the user's row whose stored device id equals the
	 * given one, ignoring case. Returns true when at least one row changed. Returns false on
	 * missing input, no open database or no match.
	 */
	public boolean updateData(DeviceData devicedata) {
		if (devicedata == null)
			return false;
		String deviceId = devicedata.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return false;
		deviceId = deviceId.toUpperCase();
		String passwork = devicedata.getPasswork();
		String name = devicedata.getName();
		String city = devicedata.getCity();
		if (passwork == null)
			passwork = "";
		if (name == null)
			name = "";
		if (city == null)
			city = "";

		ContentValues updateCv = new ContentValues();
		updateCv.put(PASSWORK, passwork);
		updateCv.put(NAME, name);
		updateCv.put(CITY, city);

		if (mDb.update(TABLE_NAME, updateCv,
				USERID + "=? and upper(" + DEVICEID + ")=?", new String[] {
						StaticDatas.userId, deviceId }) > 0) {
			return true;
		}
		return false;
	}

	// 删除当前用户保存的指定设备
	public boolean delete(String deviceid) {
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceid == null || deviceid.length() <= 0 || mDb == null)
			return false;
		deviceid = deviceid.toUpperCase();
		// Removes the user's rows for this device, comparing upper-cased ids. Returns true only if
		// something was deleted.
		if (mDb.delete(TABLE_NAME, USERID + "=? and upper(" + DEVICEID + ")=?",
				new String[] { StaticDatas.userId, deviceid }) > 0) {
			return true;
		}
		return false;
	}

	// 获取当前用户最后保存的设备信息
	public DeviceData getData() throws SQLException {
		DeviceData data = null;
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| mDb == null)
			return data;
		// The rows are sorted by index_id descending, so the first row has the largest index_id.
		Cursor mCursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				DEVICEID, PASSWORK, NAME, CITY }, USERID + "=?",
				new String[] { StaticDatas.userId }, null, null, INDEX_ID
						+ " desc", null);
		// Returns null when the user has no row. Column indexes 0 to 4 follow the projection order
		// above.
		if (mCursor.getCount() != 0) {
			mCursor.moveToFirst();
			data = new DeviceData();
			data.set_id(mCursor.getInt(0));
			data.setLoginId(mCursor.getString(1));
			data.setPasswork(mCursor.getString(2));
			data.setName(mCursor.getString(3));
			data.setCity(mCursor.getString(4));
		}
		mCursor.close();
		return data;
	}
}
