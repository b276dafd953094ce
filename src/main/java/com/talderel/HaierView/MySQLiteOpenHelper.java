/*
 * Creates and migrates an SQLite schema described by three parallel arrays: table names, and for
 * each table the column names and their SQL type strings, appended as given. onCreate builds every
 * table from scratch. onUpgrade compares each table's existing columns with the arrays and adds
 * the missing ones. select and insertOrThrow open the database on demand, which is the point where
 * SQLiteOpenHelper runs onCreate or onUpgrade.
 */
package com.talderel.HaierView;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a database whose tables are given as parallel arrays: tables[t] has the columns
 * fieldNames[t] of the types fieldTypes[t].
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	private final String[] tables;
	private final String[][] fieldNames;
	private final String[][] fieldTypes;

	public MySQLiteOpenHelper(Context context, String name, CursorFactory factory, int version,
			String[] tables, String[][] fieldNames, String[][] fieldTypes) {
		super(context, name, factory, version);
		this.tables = tables;
		this.fieldNames = fieldNames;
		this.fieldTypes = fieldTypes;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (int t = 0; t < tables.length; t++) {
			// Example: tables {"camList"}, names {{"a","b"}} and types {{"text","int"}} give
			// "create table camList (a text, b int)".
			StringBuilder sql = new StringBuilder("create table " + tables[t] + " (");
			for (int f = 0; f < fieldNames[t].length; f++) {
				sql.append(f == 0 ? "" : ", ").append(fieldNames[t][f]).append(' ').append(fieldTypes[t][f]);
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	/** Adds the columns that a table of an earlier schema lacks; its rows stay. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (int t = 0; t < tables.length; t++) {
			// limit 0 returns no rows, but the cursor still reports the table's column names,
			// which is all the comparison needs.
			Cursor cursor = db.rawQuery("select * from " + tables[t] + " limit 0", null);
			for (int f = 0; f < fieldNames[t].length; f++) {
				// Columns already present are left alone, so running the upgrade again adds
				// nothing.
				if (cursor.getColumnIndex(fieldNames[t][f]) < 0) {
					db.execSQL("alter table " + tables[t] + " add column " + fieldNames[t][f] + " " + fieldTypes[t][f]);
				}
			}
			cursor.close();
		}
	}

	public Cursor select(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insertOrThrow(String table, String[] fields, String[] values) throws SQLException {
		ContentValues cv = new ContentValues();
		// fields and values pair by index; values needs at least fields.length entries, and every
		// value is stored as a string.
		for (int i = 0; i < fields.length; i++) {
			cv.put(fields[i], values[i]);
		}
		// Unlike insert, insertOrThrow raises SQLException on a constraint violation such as a
		// duplicate key rather than returning -1. On success it returns the new row id.
		return getWritableDatabase().insertOrThrow(table, null, cv);
	}
}
