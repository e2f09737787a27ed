/*
 * Wraps one SQLiteOpenHelper for the database named in Consts. open() must be called before any
 * query, insert, update or delete, since they all use the db field it sets. closeAll() closes both
 * the database and the helper. The helper's create and upgrade hooks are empty, so changing the
 * version in Consts alters no tables.
 */
package gxlu.mobi.util;

import gxlu.mobi.comm.Consts;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地SQLite数据库访问。表由各DAO按需创建，所以建库时不建表。
 */
public class DBUtil {
	private DBHelper helper;
	private SQLiteDatabase db;

	public DBUtil(Context ctx) {
		helper = new DBHelper(ctx);
	}

	public void open() {
		db = helper.getWritableDatabase();
	}

	public void closeAll() {
		if (db != null) {
			db.close();
		}
		helper.close();
	}

	public boolean isTableExist(String tablename) {
		// collate nocase makes the name match regardless of case, so "gisWell" finds a table
		// created as "GISWELL". moveToFirst is true when one row came back.
		Cursor cs = db.rawQuery("select 1 from sqlite_master where type = 'table' and name = ? collate nocase",
				new String[] { tablename });
		boolean exist = cs.moveToFirst();
		cs.close();
		return exist;
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public Cursor findList(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insert(String table, ContentValues values) {
		return db.insert(table, null, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return db.update(table, values, whereClause, whereArgs);
	}

	public boolean delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs) > 0;
	}

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context ctx) {
			super(ctx, Consts.DB_NAME, null, Consts.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
