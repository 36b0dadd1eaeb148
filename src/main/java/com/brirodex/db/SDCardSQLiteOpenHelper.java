/*
 * getWritableDatabase caches the open handle in mDatabase until close() clears it. Both methods
 * are synchronized, so threads share one connection.
 */
package com.brirodex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.toole.Tooles;

import java.io.File;

/**
 * 在 SD 卡缓存目录下创建和打开数据库，用法与 SQLiteOpenHelper 相同。
 * 数据库文件为 Tooles.getBaseSaveUrl(context) + "/" + name。
 */
public abstract class SDCardSQLiteOpenHelper {

	private final Context mContext;
	private final String mName;
	private final SQLiteDatabase.CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase;

	public SDCardSQLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		mContext = context;
		mName = name;
		mFactory = factory;
		mNewVersion = version;
	}

	// 打开（不存在则创建）数据库，按版本号建表或升级
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen())
			return mDatabase;

		File dir = new File(Tooles.getBaseSaveUrl(mContext));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String path = new File(dir, mName).getPath();

		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, mFactory);
		int version = db.getVersion();
		// Schema work runs only when the stored version is lower. For example, a stored 0 calls
		// onCreate, while a stored 1 with mNewVersion 2 calls onUpgrade(db, 1, 2). A higher stored
		// version is left as it is.
		if (version < mNewVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mNewVersion);
				}
				// The version is written inside the same transaction. If onCreate or onUpgrade
				// throws, setTransactionSuccessful is skipped and both the schema changes and the
				// version roll back.
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	// 关闭本实例打开的数据库
	public synchronized void close() {
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
		}
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion);
}
