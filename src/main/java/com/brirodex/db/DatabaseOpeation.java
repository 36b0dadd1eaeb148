/*
 * Opens the wlzn.db database at version 4 and builds its tables from the mysdcard.sql script in
 * the assets. onUpgrade drops the ten tables it lists and then runs onCreate again, so the rows in
 * those tables are lost.
 */
package com.brirodex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brirodex.toole.Tooles;

import java.io.IOException;

public class DatabaseOpeation extends SDCardSQLiteOpenHelper {

	private Context context;

	public DatabaseOpeation(Context context) {
		super(context, "wlzn.db", null, 4);
		this.context = context;
	}

	// 执行 assets 中建表脚本的每条语句
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			String s = Tooles.readFilebyFilePath(Tooles.getAssetsManger(
					context).open("mysdcard.sql"));
			if (!"".equals(s)) {
				// The script is split on ';' because execSQL runs one statement per call, and each
				// piece is executed in order.
				String[] statements = s.split(";");
				for (String statement : statements) {
					db.execSQL(statement);
				}
			}
		} catch (IOException e) {
			// A read failure is only printed, so onCreate returns without having created any
			// table.
			e.printStackTrace();
		}

	}

	// 删除所有表后重新建表
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String s = "drop table if exists [Devices];" +
				"drop table if exists [autoDevice];" + 
				"drop table if exists [Channels];" +
				"drop table if exists [ControlChannels];" +
				"drop table if exists [Leaks];" +
				"drop table if exists [ControlSwitchs];" +
				"drop table if exists [Wiring];" +
				"drop table if exists [Macs];" +
				"drop table if exists [Executes];" +
				"drop table if exists [ExecuteChannels]";
		String[] statements = s.split(";");
		for (String statement : statements) {
			db.execSQL(statement);
		}
		// Recreates the tables from the same script after the drops.
		onCreate(db);
	}
}
