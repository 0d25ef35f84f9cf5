package kk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * This Class Used For The Database Operations Like Insert, Update, Delete an Values
 */
public class DBCommunicator {

	/**
	 * Public so other classes can open the database for raw queries.
	 */
	public DBhelper dbhelper;

	public DBCommunicator(Context con) {
		dbhelper = new DBhelper(con);
	}// constructor

	/**
	 * This Method Used To Insert The Values In DataBase
	 * @param conval
	 * @param tablename
	 */
	public void insertvalues(ContentValues conval, String tablename) {
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			// Each method opens and closes the database itself. Errors are logged, not thrown, and
			// insert's result is ignored, so callers get no failure signal.
			db.insert(tablename, null, conval);
			// The helper hands out one cached database object. Closing it here also closes any
			// reference taken earlier from the same dbhelper.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
			
		}
	}// insertvalues close

	/**
	 * This Method Used To Delete All Rows Of The Table
	 * @param tablename
	 */
	public void deleteTable(String tablename) {
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			// A null where clause removes every row but keeps the table.
			db.delete(tablename, null, null);
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}// deleteTable close
	
	/**
	 * This Method Used To Delete The Rows With The Given File Id
	 * @param tablename
	 * @param id
	 */
	public void deleteTableRow(String tablename, String id) {
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			db.delete(tablename, "fileid=?", new String[] { id });
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}// deleteTableRow close
	
	/**
	 * This Method Used To Delete The Rows With The Given Folder Path
	 * @param tablename
	 * @param foldername
	 */
	public void deleteTableFolder(String tablename, String foldername) {
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			db.delete(tablename, "filepath=?", new String[] { foldername });
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}// deleteTableFolder close
	
	/**
	 * This Method Used To Update The Folder Path According To The File Id
	 * 
	 * @param foldername
	 * @param fileid
	 * @param tablename
	 */
	public void updateFolderValues(String foldername, String fileid,
			String tablename) {
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			ContentValues conval = new ContentValues();
			conval.put("filepath", foldername);
			// Changes every row carrying this fileid.
			db.update(tablename, conval, "fileid=?", new String[] { fileid });
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}// updateFolderValues close

	/**
	 * This Method Used To Update The Folder Name Values According To The Folder Name
	 * 
	 * @param folderNameNew
	 * @param folderNameOld
	 * @param tablename
	 */
	public void updateRenameFolder(String folderNameNew,
			String folderNameOld, String tablename) {
		try {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			ContentValues conval = new ContentValues();
			conval.put("filepath", folderNameNew);
			// Matches filepath exactly. Paths of nested folders are not rewritten.
			db.update(tablename, conval, "filepath=?",
					new String[] { folderNameOld });
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());

		}
	}// updateRenameFolder close

	/**
	 * This DBhelper Class Used To Create The DataBase Tables
	 */
	public class DBhelper extends SQLiteOpenHelper {

		public DBhelper(Context context) {
			// Version 1 with an empty onUpgrade. Raising the version without upgrade code leaves
			// existing tables unchanged.
			super(context, "filelock", null, 1);
		}// constructor

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is text. This column order is what BackupDB reads by index.
			db.execSQL("create table if not exists lockedfiles(fileid text, filepath text, filename text, thumbnailpath text, duration text, filesize text);");
			db.execSQL("create table if not exists logininfo(password text, datetxt text);");
			db.execSQL("create table if not exists passwordrecovery(question text, answer text);");

		}// onCreate close

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}// onUpgrade close

	}// DBHelper close
}// DBCommunicator close
