/*
 * Wraps an SQLite database file, named by the caller and opened in the app context at schema
 * version 1, so its tables can be listed and dropped. The constructor opens the writable database
 * at once, which creates the file if it is absent, so the helper can be used straight after
 * construction. onCreate holds no schema, so any tables come from elsewhere. getTables reads names
 * from sqlite_master, and dropTables passes each name through dropTable into noResultQuery, which
 * runs raw SQL on the writable database. Each method catches its own exceptions and logs them
 * through mbApi instead of throwing.
 */
package alnevia.immo.office.api;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import alnevia.immo.office.mbApp;
import alnevia.immo.office.objects.mbStringList;

public class mbDatabaseHelper extends SQLiteOpenHelper {

	public mbDatabaseHelper(String FileName) {
		super(mbApp.getContext(), FileName, null, 1);

		try {

			// Dummy Aufruf der onCreate Methode
			onCreate(this.getWritableDatabase());

		} catch (Exception e) {
			mbApi.logException(getClassName() + "constructor", e);
		}
	}

	private String getClassName() {
		String sRet = "";
		try {
			sRet = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
		}

		return sRet;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			mbApi.logMessage(getClassName() + "OnUpgrade",
					"Upgrade database...");
		} catch (Exception e) {
			mbApi.logException(getClassName() + "OnUpgrade", e);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		try {
			mbApi.logMessage(getClassName() + "OnOpen", db.getPath());
		} catch (Exception e) {
			mbApi.logException(getClassName() + "OnOpen", e);
		}
	}

	public mbStringList getTables() {
		StringBuilder sb = new StringBuilder();
		mbStringList sl = new mbStringList();
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			if (db != null) {
				// sqlite_master holds one row per schema object, so index, view and trigger names
				// come back along with table names.
				Cursor c = db.query("sqlite_master", null, null, null, null,
						null, null);
				if (c != null) {
					int iIndex = c.getColumnIndex("name");
					if (iIndex > -1) {
						c.moveToFirst();
						for (int i = 0; i < c.getCount(); i++) {
							String sName = c.getString(iIndex);
							sl.add(sName);
							sb.append(sName + "\n");
							c.moveToNext();
						}
						mbApi.logMessage(getClassName() + "getTables",
								sb.toString());
					}

					c.close();
				}
			}
		} catch (Exception e) {
			mbApi.logException(getClassName() + "getTables", e);
		}
		return sl;
	}

	private void dropTable(String tablename) {
		try {
			this.noResultQuery("DROP TABLE " + tablename + ";");
		} catch (Exception e) {
			mbApi.logException(getClassName() + "dropTableObject", e);
		}
	}

	public void dropTables(String[] tablename) {
		try {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < tablename.length; i++) {
				String s = tablename[i];
				dropTable(s);
				sb.append(s + "\n");
			}
			mbApi.logMessage(getClassName() + "dropTableObjects", sb.toString());

		} catch (Exception e) {
			mbApi.logException(getClassName() + "dropTableObjects", e);
		}
	}

	private boolean noResultQuery(String sqlCmd) {
		boolean bRet = false;

		try {

			if (sqlCmd != null) {
				// A null command or one of five characters or fewer is skipped without running,
				// yet the method still returns true; only an exception gives false.
				if (sqlCmd.length() > 5) {
					SQLiteDatabase db = this.getWritableDatabase();
					db.execSQL(sqlCmd);
				}
			}
			bRet = true;
		} catch (Exception e) {
			mbApi.logException(getClassName() + "noResultQuery", e);
		}

		return bRet;
	}

}
