/*
 * Copies the lockedfiles table to a serialized list in config.dat under Common.configFolder and
 * back again. backupData reads every row into RowValue beans and writes the list to the file.
 * restoreData reads that file and inserts each bean as a new row. checkNeedRestore reports true
 * only when the file holds rows while the table is empty, so a restore can be chosen before
 * restoreData runs. The rowValues field is cleared and refilled or replaced by each of these
 * operations.
 */
package kk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class BackupDB {
	/**
	 * Assigned by the constructor itself, so getInstance returns whichever instance was
	 * constructed last, including ones created directly with new.
	 */
	private static BackupDB backupDB;
	private Context context;
	private DBCommunicator dbcom;
	private ArrayList<RowValue> rowValues = new ArrayList<RowValue>();

	public BackupDB(Context main) {
		context = main;
		dbcom = new DBCommunicator(context);
		backupDB = this;
	}// constructor close

	/**
	 * Constructing is enough to fill the static field, so the new object is not kept in a local
	 * variable.
	 */
	public static BackupDB getInstance(Context main) {
		if (backupDB == null)
			new BackupDB(main);

		return backupDB;
	}// getInstance close

	public void backupData() {
		SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
		rowValues.clear();

		try {
			// Columns are read by position 0 to 5, matching the column order of the lockedfiles
			// create statement; reordering that table would shift which value lands in which
			// field.
			Cursor c = db.rawQuery("select * from lockedfiles", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {

					RowValue bean = new RowValue();
					bean.fileid = c.getString(0);
					bean.filepath = c.getString(1);
					bean.filename = c.getString(2);
					bean.thumbnailpath = c.getString(3);
					bean.duration = c.getString(4);
					bean.filesize = c.getString(5);

					rowValues.add(bean);

				} while (c.moveToNext());
			}

			c.close();
			db.close();
		} catch (Exception e) {
			Log.i("Error", e.toString());
		}

		writeBackUpConfig(rowValues);

	}

	public void restoreData() {

		// Rows are inserted as read, without clearing lockedfiles first, so running this on a
		// non-empty table adds rows next to the existing ones; checkNeedRestore returns true only
		// for an empty table.
		rowValues.clear();
		rowValues = readBackupData();

		for (RowValue rowValue : rowValues) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("fileid", rowValue.fileid);
			contentValues.put("filepath", rowValue.filepath);
			contentValues.put("filename", rowValue.filename);
			contentValues.put("thumbnailpath", rowValue.thumbnailpath);
			contentValues.put("duration", rowValue.duration);
			contentValues.put("filesize", rowValue.filesize);
			dbcom.insertvalues(contentValues, "lockedfiles");
		}

	}

	public boolean checkNeedRestore() {
		try {

			File backupFile = new File(Common.configFolder + "/config.dat");
			if (backupFile.exists()) {

				Common.logI("TAG", "@@@@@@@@ file there");

				// Stays false unless the backup has at least one row and lockedfiles has none; any
				// exception also yields false.
				boolean b = false;

				rowValues.clear();
				rowValues = readBackupData();
				Common.logI("TAG", "@@@@@@@@ rowVaslues :: " + rowValues.size());
				if (rowValues.size() > 0) {
					Common.logI("TAG",
							"@@@@@@@@ rowVaslues :: " + rowValues.size());
					SQLiteDatabase db = dbcom.dbhelper.getReadableDatabase();
					Cursor c = db.rawQuery("select * from lockedfiles", null);
					Common.logI("TAG", "@@@@@@@@ c.getCount() :: "
							+ c.getCount());
					if (c.getCount() == 0) {
						b = true;
					}
					c.close();
					db.close();
				}
				return b;

			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns an empty list when the file is missing or cannot be read or deserialized.
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<RowValue> readBackupData() {
		try {
			File backupFile = new File(Common.configFolder + "/config.dat");
			if (backupFile.exists()) {
				ObjectInputStream ois = openBackupStream(Common.configFolder
						+ "/config.dat");
				try {
					ArrayList<RowValue> rowvalues = (ArrayList<RowValue>) ois
							.readObject();
					return rowvalues;
				} finally {
					ois.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new ArrayList<RowValue>();
	}

	private static ObjectInputStream openBackupStream(String path)
			throws IOException {
		// Only ArrayList, RowValue and String may be deserialized. Anything else throws
		// InvalidClassException, which readBackupData turns into an empty list. A RowValue field of
		// another type would make backups unreadable.
		return new ObjectInputStream(new FileInputStream(path)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!name.equals(ArrayList.class.getName())
						&& !name.equals(RowValue.class.getName())
						&& !name.equals(String.class.getName())) {
					throw new InvalidClassException(name,
							"Unexpected class in backup data");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * mkdirs creates the config folder on first use, an existing config.dat is overwritten, and
	 * any failure is only printed, so callers get no signal.
	 */
	private void writeBackUpConfig(ArrayList<RowValue> rowValues) {

		try {

			File locationFile1 = new File(Common.configFolder);
			locationFile1.mkdirs();
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(Common.configFolder + "/config.dat"));
			oos.writeObject(rowValues);
			oos.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

}
