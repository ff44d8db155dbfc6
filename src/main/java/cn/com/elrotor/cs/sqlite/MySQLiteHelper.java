/*
 * Defines the local SQLite schema of four tables (cat, threadlist, thread, activitylist) and gives
 * Android's SQLiteOpenHelper the database name and version, so it can create the file on first
 * open or upgrade it. RestoreDbAdapter and StoreDbAdapter build a new helper on each open and then
 * ask it for a readable or writable database. An upgrade keeps no data: every table is dropped and
 * the schema is built again.
 */
package cn.com.elrotor.cs.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.elrotor.cs.utils.Preferences;

public class MySQLiteHelper extends SQLiteOpenHelper {
	public final boolean DEBUG = Preferences.DEBUG;
    private final String TAG = "MySQLiteHelper";
    private static final String DATABASE_NAME = "vocbbsdb";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, and that wipes
     * every cached row.
     */
    private static final int DATABASE_VERSION = 2;
	
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The quoted 'updated_at' column is an identifier whose CURRENT_TIMESTAMP default stamps
        // each insert; the restore queries sort on it, newest first.
        String sql = "CREATE TABLE cat (fid INTEGER DEFAULT NULL," +
        		"type INTEGER DEFAULT NULL," +
        		"title TEXT DEFAULT NULL," +
        		"'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
        // threadlist creation record
		sql = "CREATE TABLE threadlist (tid INTEGER  DEFAULT NULL," + 
				"type INTEGER DEFAULT NULL," +
        		"postdate INTEGER  DEFAULT NULL,"+
        		"title TEXT DEFAULT NULL,"+
        		"author TEXT  DEFAULT NULL,"+
        		"fidname TEXT  DEFAULT NULL,"+
        		"'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
        // thread creation record
        sql = "CREATE TABLE thread (tid INTEGER  PRIMARY KEY DEFAULT NULL," + 
				"type INTEGER DEFAULT NULL," +
        		"postdate INTEGER  DEFAULT NULL,"+
        		"views INTEGER  DEFAULT NULL,"+
        		"replies INTEGER  DEFAULT NULL,"+
        		"username TEXT DEFAULT NULL,"+
        		"avatar TEXT DEFAULT NULL,"+
        		"subject TEXT DEFAULT NULL,"+
        		"content BLOB DEFAULT NULL," +
        		"'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
        // activityList creation record
        sql = "CREATE TABLE activitylist (tid INTEGER  DEFAULT NULL," +
				"type INTEGER DEFAULT NULL," +
        		"aid INTEGER  DEFAULT NULL,"+
        		"starttimefrom INTEGER DEFAULT NULL,"+
        		"applynumber INTEGER  DEFAULT NULL,"+
        		"title TEXT DEFAULT NULL,"+
        		"pic TEXT DEFAULT NULL,"+
        		"'updated_at' TIMESTAMP DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion and newVersion are, and onCreate then
        // rebuilds an empty schema.
        db.execSQL("DROP TABLE IF EXISTS cat");
        db.execSQL("DROP TABLE IF EXISTS threadlist");
        db.execSQL("DROP TABLE IF EXISTS thread");
        db.execSQL("DROP TABLE IF EXISTS activitylist");
        onCreate(db);
    }
}
