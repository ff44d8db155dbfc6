/*
 * Reads cached thread-list and activity-list rows back from the database that MySQLiteHelper
 * defines. Each public method calls open(), runs its queries and calls close() before it returns,
 * so no connection is kept between calls. isExisted counts threadlist rows that match a tid and
 * type, and isExistedThreadList uses that count to mark list items as history. restore reads one
 * page of a table, newest first by updated_at, and maps each row to a VocThreadList or
 * VocActivityList.
 */
package cn.com.elrotor.cs.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.com.elrotor.cs.types.VocActivityList;
import cn.com.elrotor.cs.types.VocThreadList;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.utils.Preferences;

import java.util.ArrayList;

public class RestoreDbAdapter {
	public final boolean DEBUG = Preferences.DEBUG;
    private final String TAG = "RestoreDbAdapter";
    private Context context;
    private MySQLiteHelper dbHelper;
    private SQLiteDatabase database;
    
    public RestoreDbAdapter(Context context) {
        this.context = context;
    }
    
    /**
     * Builds a new helper on every call and sets database, which isExisted and restore need. Each
     * open() should be paired with close().
     */
    public RestoreDbAdapter open() throws SQLException {
    	dbHelper = new MySQLiteHelper(context);
    	database = dbHelper.getReadableDatabase();
    	return this;
    }
    
    /**
     * Requires a prior open(), because database and dbHelper stay null until then.
     */
    public void close() {
    	database.close();
    	dbHelper.close();
    }
    
    /**
     * thread list exists the thread information or not
     * @param threads
     * @param type
     */
    public void isExistedThreadList(ArrayList<VocType> threads, int type) {
    	// One connection serves the whole loop. Every element is cast to VocThreadList, so any
    	// other VocType in the list throws ClassCastException.
    	open();
    	int tLen = threads.size();
    	for(int i = 0; i < tLen; i++){
    		// isExisted looks only in threadlist, whatever tableid is passed.
    		boolean history = isExisted(1, type, ((VocThreadList)threads.get(i)).getTid());
    		((VocThreadList)threads.get(i)).setHistory(history);
    	}
    	close();
    }
    
    public boolean isExistedThreadList(int type, String tid) {
    	boolean history;
    	open();
    	history = isExisted(1, type, tid);
    	close();
    	return history;
    }

    private boolean isExisted(int tableid, int type, String tid) {
    	boolean isExisted = false;
    	String backup_table = "threadlist";
    	// tid is bound as a parameter and the int type is joined into the text. COUNT(*) returns a
    	// single row even with limit 1; for example, two rows with tid "42" and type 3 give a
    	// count of 2, which is read as true.
    	SQLiteStatement statement = database.compileStatement("SELECT COUNT(*) FROM "+backup_table+" WHERE tid=? AND type="+type+" limit 1");
    	if(tid == null){
    		// Binding null turns the test into tid=NULL, which SQL never satisfies, so a null tid
    		// always gives false.
    		statement.bindNull(1);
    	} else {
    		statement.bindString(1, tid);
    	}
    	long count = statement.simpleQueryForLong();
    	statement.close();
    	if(count>0){
    		isExisted = true;
    	}
		return isExisted;
	}

    /**
     * restore
     * @param type
     */
    public ArrayList<VocType> restoreThreadList(int type, int offset, int limit){
    	// tableid 1 selects threadlist in restore.
    	return restore(1, type, offset, limit);
    }
    
    public ArrayList<VocType> restoreActivityList(int type, int offset, int limit) {
		// tableid 2 selects activitylist in restore.
		return restore(2, type, offset, limit);
	}
    
    /**
     * Any tableid other than 1 or 2 opens and closes the database and returns an empty list.
     */
    private ArrayList<VocType> restore(int tableid, int type, int offset, int limit) {
		open();
    	String backup_table = "threadlist";
    	if(tableid == 2) {
    		backup_table = "activitylist";
    	}
    	ArrayList<VocType> arr = new ArrayList<VocType>();
    	switch(tableid){
    	default:
    		break;
    	case 1:
    		// The limit string is offset then count: offset 20 with limit 10 gives "20,10", which
    		// is rows 21–30 in updated_at DESC order. updated_at is selected but never copied into
    		// the object.
    		Cursor cursor1 = database.query(backup_table, new String[] { "tid", "title", "author" ,"fidname", "postdate", "updated_at" }, "type="+type, null,
                    null, null, "updated_at DESC", ""+offset+","+limit);

            if(cursor1 != null && !cursor1.isClosed()) {
	            while (cursor1.moveToNext()) {
	        		VocThreadList obj = new VocThreadList();
	        		obj.setTid(cursor1.getString(0));
	        		obj.setTitle(cursor1.getString(1));
	        		obj.setAuthor(cursor1.getString(2));
	        		obj.setFidname(cursor1.getString(3));
	        		// The raw stored postdate goes back into the setter, and VocThreadList formats
	        		// it when it is read.
	        		obj.setPostdate(cursor1.getString(4));
	        		arr.add(obj);
	            }
	            cursor1.close();
            }
    		break;
    	case 2:
    		// Numeric columns such as starttimefrom and applynumber are read back as strings
    		// through getString.
    		Cursor cursor2 = database.query(backup_table, new String[] { "tid", "title", "starttimefrom", "applynumber", "pic", "updated_at" }, "type="+type, null,
                    null, null, "updated_at DESC", ""+offset+","+limit);
    		if(cursor2 != null && !cursor2.isClosed()) {
    			while (cursor2.moveToNext()) {
    				VocActivityList obj = new VocActivityList();
    				obj.setTid(cursor2.getString(0));
    				obj.setTitle(cursor2.getString(1));
    				obj.setStarttimefrom(cursor2.getString(2));
    				obj.setApplynum(cursor2.getString(3));
    				obj.setPic(cursor2.getString(4));
    				arr.add(obj);
    			}
    			cursor2.close();
            }
    		break;
    	}
    	close();
    	return arr;
    }
}
