/*
 * Creates and opens the SQLite database, named by the caller, whose single events table queues
 * statistics events until they are sent.
 */
package cn.com.elrotor.countly;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the statistics database that holds the events waiting to be sent.
 */
class DBOpenHelper extends SQLiteOpenHelper {

    DBOpenHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps eventID rising in insert order; time, action and info are all stored
        // as text.
        db.execSQL("CREATE TABLE events (eventID INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT, action TEXT, info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
