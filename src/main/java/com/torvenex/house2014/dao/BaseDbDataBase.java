package com.torvenex.house2014.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the base.db file AddressAddActivity copies from assets (its dbpath), so the queries read the copy.
 * Table geo has one row per district: prov_cn is its province, district_cn its city and name_cn
 * the district itself. The copied file already has version 1, so onCreate only runs when the
 * copy is missing and then makes an empty table.
 */
public class BaseDbDataBase extends SQLiteOpenHelper {

	public BaseDbDataBase(Context ctx) {
		super(ctx, "/data/data/" + ctx.getPackageName() + "/databases/base.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists geo (_id integer primary key, area_id integer, prov_cn text, district_cn text, name_cn text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
