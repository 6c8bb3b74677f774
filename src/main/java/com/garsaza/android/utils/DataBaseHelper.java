/*
 * Keeps one SQLite helper for the app's database, whose file is copied from a bundled asset and
 * whose chat tables are created on demand from a format string resource. saveDatabaseFile should
 * run before any query method, since opening the helper creates an empty file at the same path and
 * the copy is skipped once a file exists. The static db field is set by every query method except
 * deleteTable, which only reuses it. Failures are logged and turned into null, -1 or false rather
 * than thrown.
 */
package com.garsaza.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsaza.android.R;
import com.garsaza.android.chatting.ChattingItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String TAG = "DataBaseHelper";

	public static final String DB_NAME = "Serendipity.sqlite";
	/**
	 * Copy chunk size, 64 KiB.
	 */
	private static final int BUFFER_SIZE = 64*1024;

	private static DataBaseHelper instance = null;
	private final Context mContext;
	private static SQLiteDatabase db;
	
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * The first caller's Context is kept for all later calls.
	 */
	public static DataBaseHelper getSingleton(Context context) {
		if (instance == null) {
			instance = new DataBaseHelper(context);
		}
		return instance;
	}

	private DataBaseHelper(Context context) {
		// onCreate and onUpgrade do nothing, so the schema comes only from the copied asset and
		// createTable.
		super(context, DB_NAME, null, DATABASE_VERSION);
		
		DebugLogger.i(TAG, "DataBaseHelper");
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		DebugLogger.i(TAG, "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DebugLogger.i(TAG, "onUpgrade");
	}

	public void saveDatabaseFile() {
		DebugLogger.i(TAG, "saveDatabaseFile");
		File file = mContext.getDatabasePath(DB_NAME);
		if (file.exists()) {
			DebugLogger.i(TAG, "saveDatabaseFile file.exists()") ;
		} else {
			InputStream myInput = null;
			OutputStream myOutput = null;
			try {
				myInput = mContext.getAssets().open(DB_NAME);
				// On a fresh install the databases directory may not exist yet.
				file.getParentFile().mkdirs();
				file.createNewFile();

				myOutput = new FileOutputStream(file);

				// transfer bytes from the inputfile to the outputfile
				byte[] buffer = new byte[BUFFER_SIZE];
				int length;
				while ((length = myInput.read(buffer)) != -1) {
					myOutput.write(buffer, 0, length);
				}
			} catch (Exception ex) {
				// Failures are printed, and a partly written file is removed so that a later call
				// copies the asset again.
				ex.printStackTrace();
				file.delete();
			} finally {
				try {
					if (myInput != null)
						myInput.close();
					if (myOutput != null)
						myOutput.close();
				} catch (IOException ioex) {

				}
			}
		}
	}
	

	/**
	 * Returns null when the query throws. The caller owns and must close the returned cursor.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
		
		DebugLogger.i(TAG, "query");
		db = getWritableDatabase();
		Cursor cursor = null;
		if(db == null) {
		} else {
			try {
				cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
			} catch(Exception e) {
				DebugLogger.i(TAG, "query exception e : " + e.getMessage());
			}
		}		
		return cursor;
	}	
	
	public void createTable (String table) {
		
		DebugLogger.i(TAG, "createTable : " + table);
		try {
			db = getWritableDatabase();
			// The format string takes the table name first, then the six field names in the order
			// given here.
			String sqlQuery = String.format(mContext.getString(R.string.prereq_query), table,
						ChattingItem.DataBaseValue.FIELD_MSGID,
						ChattingItem.DataBaseValue.FIELD_SENDMEMBERID,
						ChattingItem.DataBaseValue.FIELD_RECEIVEMEMBERID,
						ChattingItem.DataBaseValue.FIELD_MSG,
						ChattingItem.DataBaseValue.FIELD_SENDDATE,
						ChattingItem.DataBaseValue.FIELD_SENDSTATE
						);
			db.execSQL(sqlQuery);
		} catch (Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the number of rows deleted, or -1 when the delete throws.
	 */
	public int deleteQuery (String table, String whereClause, String[] whereArgs) {
		
		DebugLogger.i(TAG, "deleteQuery");
		db = getWritableDatabase();
		int queryResult = -1;
		if(db == null) {
		} else {
			try {
				queryResult = db.delete(table, whereClause, whereArgs);
			} catch(Exception e) {
				DebugLogger.i(TAG, "deleteQuery exception e : " + e.getMessage());
			}
		}
		
		return queryResult;
	}
	
	/**
	 * Works as an upsert. If hasItemQuery returns any row, replaceWhereSql picks the rows to
	 * update and the result is the count changed. Otherwise a new row is inserted and the result
	 * is its row id. The long result is cast to int on return.
	 */
	public int insertQuery (String table, ChattingItem chattingItem, 
			String hasItemQuery, String replaceWhereSql, ContentValues initialValues) {
		
		DebugLogger.i(TAG, "insertQuery");
		db = getWritableDatabase();
		long queryResult = -1;
		if(db == null) {
		} else {
			try {
				Cursor cursor = db.rawQuery(hasItemQuery, null);
				if((cursor != null) && (cursor.getCount() > 0)) {
					DebugLogger.i(TAG, "insertQuery update");
					queryResult = db.update(table, initialValues, replaceWhereSql, null);
				} else {
					DebugLogger.i(TAG, "insertQuery insert");
					queryResult = db.insert(table, null, initialValues);
					DebugLogger.i(TAG, "insertQuery insert queryResult : " + queryResult);
					// Writes the new row id back to the item, so id 42 becomes msgId "42". A
					// failed insert returns -1, which sets msgId to "-1".
					chattingItem.setMsgId(queryResult + "");
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch(Exception e) {
				DebugLogger.i(TAG, "insertQuery exception e : " + e.getMessage());
			}
			DebugLogger.i(TAG, "insertQuery queryResult : " + queryResult);
		}
		return (int)queryResult;
	}
	
	/**
	 * Deletes only when hasItemQuery finds a row. When nothing matches, the result stays -1 rather
	 * than 0.
	 */
	public int deleteQuery (String table, String hasItemQuery, String replaceWhereSql) {
		
		DebugLogger.i(TAG, "deleteQuery");
		db = getWritableDatabase();
		long queryResult = -1;
		if(db == null) {
		} else {
			try {
				Cursor cursor = db.rawQuery(hasItemQuery, null);
				if((cursor != null) && (cursor.getCount() > 0)) {
					DebugLogger.i(TAG, "deleteQuery delete  item");
					queryResult = db.delete(table, replaceWhereSql, null);
				} 
				if (cursor != null) {
					cursor.close();
				}
			} catch(Exception e) {
				DebugLogger.i(TAG, "deleteQuery exception e : " + e.getMessage());
			}
			DebugLogger.i(TAG, "deleteQuery queryResult : " + queryResult);
		}
		return (int)queryResult;
	}
	
	public boolean deleteTable (String table) {
		
		DebugLogger.i(TAG, "deleteTable : " + table);
		boolean deleteResult = true;
		// Returns false until another method here has set db.
		if(db == null) {
			deleteResult = false;
		} else {
			try {
				// Removes every row but keeps the table. The result stays true even if this
				// throws.
				db.delete(table, null, null);
			} catch(Exception e) {
				DebugLogger.i(TAG, "deleteAllDataInTable exception : " + e.getMessage());
			}
		}

		return deleteResult;
	}
}
