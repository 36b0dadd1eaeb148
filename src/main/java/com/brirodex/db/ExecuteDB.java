/*
 * Keeps named scenes in the Executes table, each tied to the shared user id and the current
 * device's upper-cased login id. insert stores a scene and records its row id in lastInsertId,
 * which insertID() returns later. update, delete and getIDDate address one scene by index_id,
 * while getDate lists all scenes of the current user and device. open() must be called first,
 * because before it mDb is null and the methods return -1, false, null or an empty list.
 */
package com.brirodex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.common.StaticDatas;
import com.brirodex.model.ExecutesData;

import java.util.ArrayList;
import java.util.List;

public class ExecuteDB {
	private final String TABLE_NAME = "Executes";
	private final String INDEX_ID = "index_id";
	private final String USERID = "userId";
	private final String DEVICEID = "deviceId";
	private final String NAME = "name";

	private DatabaseOpeation dbOpeation;
	private SQLiteDatabase mDb;
	private final Context mCtx;
	// 本连接最后一次插入的行ID
	private long lastInsertId = -1;

	public ExecuteDB(Context ctx) {
		mCtx = ctx;
	}

	public ExecuteDB open() throws SQLException {
		dbOpeation = new DatabaseOpeation(mCtx);
		mDb = dbOpeation.getWritableDatabase();
		return this;
	}

	public void close() throws SQLException {
		dbOpeation.close();
	}

	// 保存当前设备的一个场景
	public long insert(ExecutesData data) {
		if (data == null || StaticDatas.deviceData == null)
			return -1;
		String deviceId = StaticDatas.deviceData.getLoginId();
		if (StaticDatas.userId == null || StaticDatas.userId.length() <= 0
				|| deviceId == null || deviceId.length() <= 0 || mDb == null)
			return -1;
		deviceId = deviceId.toUpperCase();
		String name = data.getName();
		// A null name is saved as an empty string; update does the same, so neither writes a null
		// name.
		if (name == null)
			name = "";

		ContentValues initialValues = new ContentValues();

		initialValues.put(USERID, StaticDatas.userId);
		initialValues.put(DEVICEID, deviceId);
		initialValues.put(NAME, name);

		lastInsertId = mDb.insert(TABLE_NAME, null, initialValues);
		return lastInsertId;
	}

	// 最后一次 insert 得到的场景 index_id，未插入成功时为 -1
	public long insertID() {
		return lastInsertId;
	}

	// 修改指定场景的名称
	public boolean update(ExecutesData data, String indexId) {
		if (data == null || indexId == null || indexId.length() <= 0
				|| mDb == null)
			return false;
		String name = data.getName();
		if (name == null)
			name = "";

		ContentValues updateCv = new ContentValues();

		updateCv.put(NAME, name);

		if (mDb.update(TABLE_NAME, updateCv, INDEX_ID + "=?",
				new String[] { indexId }) > 0) {
			return true;
		}
		return false;
	}

	// 删除一个场景
	public boolean delete(String indexId) {
		if (indexId == null || indexId.length() <= 0 || mDb == null)
			return false;
		if (mDb.delete(TABLE_NAME, INDEX_ID + "=?", new String[] { indexId }) > 0) {
			return true;
		}
		return false;
	}

	// 查询当前用户当前设备的所有场景
	public List<ExecutesData> getDate() throws SQLException {
		List<ExecutesData> datas = new ArrayList<ExecutesData>();
		if (mDb == null || StaticDatas.deviceData == null
				|| StaticDatas.deviceData.getLoginId() == null
				|| StaticDatas.userId == null || StaticDatas.userId.length() <= 0)
			return datas;
		String deviceId = StaticDatas.deviceData.getLoginId().toUpperCase();
		// Filters by user and by upper-cased device id, matching how insert stored them, and
		// orders the scenes by ascending index_id.
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				NAME }, USERID + "=? and " + DEVICEID + "=?", new String[] {
				StaticDatas.userId, deviceId }, null, null, INDEX_ID, null);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			ExecutesData data = new ExecutesData();
			data.setIndex_id(cursor.getInt(0));
			data.setName(cursor.getString(1));
			datas.add(data);
		}
		cursor.close();
		return datas;
	}

	// 按 index_id 查询一个场景，不存在时返回 null
	public ExecutesData getIDDate(String indexId) throws SQLException {
		ExecutesData data = null;
		if (indexId == null || indexId.length() <= 0 || mDb == null)
			return data;
		Cursor cursor = mDb.query(true, TABLE_NAME, new String[] { INDEX_ID,
				NAME }, INDEX_ID + "=?", new String[] { indexId }, null, null,
				null, null);
		// With no match the method returns null; with a match it reads only the first row.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			data = new ExecutesData();
			data.setIndex_id(cursor.getInt(0));
			data.setName(cursor.getString(1));
		}
		cursor.close();
		return data;
	}

}
