/*
 * Writes categories, thread-list entries and activity-list entries into the database that
 * MySQLiteHelper defines, and deletes them. Each public method wraps the private underscore
 * helpers between _open and _close, so each call gets its own writable connection, and the helpers
 * assume database is already open. Thread and activity rows are replaced: any row with the same
 * tid and type is deleted before the insert, which keeps at most one row per tid and type for a
 * non-null tid.
 */
package cn.com.elrotor.cs.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.com.elrotor.cs.types.VocActivityList;
import cn.com.elrotor.cs.types.VocCategory;
import cn.com.elrotor.cs.types.VocThreadList;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.utils.Preferences;

import java.util.ArrayList;

public class StoreDbAdapter {
	public final boolean DEBUG = Preferences.DEBUG;
    private final String TAG = "StoreDbAdapter";
    private Context context;
    private MySQLiteHelper dbHelper;
    private SQLiteDatabase database;
    
    public StoreDbAdapter(Context context) {
        this.context = context;
    }
    private StoreDbAdapter _open() throws SQLException {
    	dbHelper = new MySQLiteHelper(context);
    	database = dbHelper.getWritableDatabase();
    	return this;
    }
    
    private void _close() {
    	database.close();
    	dbHelper.close();
    }
    
	/**
     * create
     * @param obj
     */
    private void _create(VocType obj, int type) {
    	ContentValues values = new ContentValues();
    	String backup_table = "";
    	// The table is chosen by the object's runtime class. A VocCategory row holds only fid and
    	// no type, so the type argument has no effect on it.
    	if(obj instanceof VocCategory) {
    		backup_table = "cat";
    		values.put("fid", ((VocCategory)obj).getFid());
    	} else if (obj instanceof VocThreadList) {
    		backup_table = "threadlist";
    		VocThreadList threadlistobj = (VocThreadList)obj;
    		// _delete before create
    		_delByTid(backup_table, threadlistobj.getTid(), type);
    		values.put("tid", threadlistobj.getTid());
    		values.put("title", threadlistobj.getTitle());
    		values.put("author", threadlistobj.getAuthor());
    		values.put("fidname", threadlistobj.getFidname());
    		// The raw postdate is stored rather than the formatted getPostdate value, so it can be
    		// formatted again after restore.
    		values.put("postdate", threadlistobj.getRawPostdate());
    		values.put("type", type);
    	} else if(obj instanceof VocActivityList) {
    		backup_table = "activitylist";
    		VocActivityList activitylistobj = (VocActivityList)obj;
    		_delByTid(backup_table, activitylistobj.getTid(), type);
    		values.put("tid", activitylistobj.getTid());
    		values.put("title", activitylistobj.getTitle());
    		values.put("starttimefrom", activitylistobj.getRawStarttimefrom());
    		values.put("applynumber", activitylistobj.getApplynum());
    		values.put("pic", activitylistobj.getPic());
    		values.put("type", type);
    	} 
    	else {
    		// Any other VocType is skipped and nothing is inserted.
    		return;
    	}
    	// updated_at is left out of values, so the column default records the insert time that
    	// restore sorts on.
    	database.insert(backup_table, null, values);
    }
    
    private void _delRecord(String backup_table, String where) {
    	// where is appended as given, so callers pass a whole clause that starts with "where". An
    	// empty string deletes every row, as clearThreadlist does.
    	String sql = "delete from "+backup_table+" "+where;
    	database.execSQL(sql);
	}
    
    private void _delByTid(String backup_table, String tid, int type) {
    	// a null tid never matches a row
    	if(tid == null) {
    		return;
    	}
    	// tid is bound as an argument and the int type is joined into the clause text.
    	database.delete(backup_table, "tid=? and type="+type, new String[] { tid });
    }
    
    public void create(VocType obj, int type){
    	_open();
    	_create(obj, type);
    	_close();
    }
    
	public void delRecord(String backup_table, String where) {
		_open();
		_delRecord(backup_table, where);
		_close();
    }
    public void delThreadlist(int type, String tid) {
		_open();
		_delByTid("threadlist", tid, type);
		_close();
    }
    public void clearThreadlist() {
		_open();
		_delRecord("threadlist", "");
		_close();
    }
    public void create(ArrayList<VocType> threads, int type){
    	_open();
    	int tLen = threads.size();
    	// Walking from the end inserts the first list item last, so its updated_at is never
    	// earlier than the others' and it sorts first under restore's DESC order.
    	for(int i = tLen-1; i >=0; i--){
    		_create(threads.get(i), type);
    	}
    	_close();
    }
}
