/*
 * Stores each CountlyEvent as a row of time, action and JSON info, and rebuilds typed events from
 * those rows. save and update write the event's own JSON. getAllEvents and getScheduleByID read
 * rows back through parseCountlyEvent, which picks the subclass from the action string and refills
 * its fields from the JSON. Rebuilt events get the UDID and app key read when this DAO was
 * constructed, not values taken from the row.
 */
package cn.com.elrotor.countly;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.com.elrotor.countly.event.CountlyAction;
import cn.com.elrotor.countly.event.CountlyClose;
import cn.com.elrotor.countly.event.CountlyEvent;
import cn.com.elrotor.countly.event.CountlyInstall;
import cn.com.elrotor.countly.event.CountlyOpen;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store for pending events in the "events" table, keyed for deletion by the "time" and
 * "action" columns.
 * Every public method except destoryDB is synchronized, so the UI thread and the sender thread
 * never use the helper at the same time.
 */
public class CountlyDAO {
	private DBOpenHelper dbOpenHelper = null;
	private String uuid;
	private String appKey;
	private Context context = null;

	public CountlyDAO(Context context){
		super();
		this.context = context;
		uuid = DeviceInfo.getUDID(context);
		SharedPreferences share = context.getSharedPreferences("countlyappkey", Context.MODE_PRIVATE);
		// "0" is used when no key was stored; VocCountly.init writes the key before constructing
		// the DAO, so a fresh key is seen here.
		appKey = share.getString("appKey", "0");
        dbOpenHelper = new DBOpenHelper(context, "countly.db");
	}
	
	/**
	 * Returns the largest eventID, read in the same transaction as the insert, or -1 when no
	 * database is available or a step throws.
	 */
	public synchronized int save(CountlyEvent event){
		if(VocCountly.LOG)Log.e("CountlyDAO", "save event.getAction() = " + event.getAction());
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db == null)
			return -1;
		ContentValues v = new ContentValues();
		int result = -1;
		v.put("time", event.getTimeMillis());
		v.put("action", event.getAction());
		v.put("info", event.getEventJson());
	    Cursor cur = null;
		db.beginTransaction();
		try{
			db.insert("events", null, v);
			cur = db.rawQuery("select max(eventID) from events", null);
			if (cur!=null && cur.moveToFirst()){
				result = (int) cur.getLong(0);
			}
			cur.close();
			// Without this call endTransaction rolls back, so a failing max query discards the
			// insert as well.
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}	
		return result;
	}
	
	
   /**
    * Returns the first row whose time equals the argument, rebuilt as an event, or null when no
    * row matches; rows that share a time yield only one of them.
    */
   public synchronized CountlyEvent getScheduleByID(String time){
		
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db == null)
			return null;
		CountlyEvent event=null;
		 Cursor cursor = db
	                .query("events",
	                        new String[] { "eventID","time", "action","info" },
	                        "time=?",
	                        new String[] { String.valueOf(time) }, null, null, null); 
		 String mTime;
		 String mAction;
		 String mInfo;
         if (cursor == null || !cursor.moveToFirst()) {
        	 cursor.close();
                return null;                
            }
         	mTime =cursor.getString(cursor.getColumnIndex("time"));
         	mAction =cursor.getString(cursor.getColumnIndex("action"));
         	mInfo =cursor.getString(cursor.getColumnIndex("info"));
         	cursor.close();
		 event = parseCountlyEvent(mTime, mAction, mInfo);
		
		return event;
	}
	
	
	/**
	 * Returns null for an unknown action, and getAllEvents drops such rows. A missing JSON key
	 * stops the remaining field reads but still returns the event; for example, an "action" row
	 * lacking "user_id" keeps its content and category ids.
	 */
	private CountlyEvent parseCountlyEvent(String time, String action, String info) {
		CountlyEvent event=null;
		 if(action.equals("action")){
			 CountlyAction mData = new CountlyAction(uuid,appKey);
			  event = mData;
			 event.setTimeMillis(time);
			 
			 JSONObject cJObject;
				try {
					cJObject = new JSONObject(info);
				
				
					String mContent_id = cJObject.getString("content_id");
					mData.setContentId(mContent_id);
				
				
					String mCate_id = cJObject.getString("cate_id");
				 	mData.setCateId(mCate_id);
				 	
				 
					String mUser_id = cJObject.getString("user_id");
					mData.setUserid(mUser_id);
				 
				} catch (JSONException e) {
					e.printStackTrace();
				}
		 	 
		 }else if(action.equals("close")){
			 CountlyClose mData = new CountlyClose(uuid,appKey);
			 event = mData;
			 event.setTimeMillis(time);
			 
		 }else if(action.equals("open")){
			 CountlyOpen mData = new CountlyOpen(uuid,appKey);
			 event = mData;
			 event.setTimeMillis(time);
			 JSONObject cJObject;
				try {
					cJObject = new JSONObject(info);
				
					String mNetwork = cJObject.getString("network");
					mData.setNetwork(mNetwork);
				
					String mCarriers = cJObject.getString("carriers");
				 	mData.setCarriers(mCarriers);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
		 }else if(action.equals("install")){
			 CountlyInstall mData = new CountlyInstall(uuid,appKey);
			 event = mData;
			 event.setTimeMillis(time);
			 
			 JSONObject cJObject;
			 
				try {
					cJObject = new JSONObject(info);
				
				
					String mPhone = cJObject.getString("phone");
					mData.setPhone(mPhone);
				
					String mResolution = cJObject.getString("resolution");
					mData.setResolution(mResolution);
				
				
					String mOs_version = cJObject.getString("os_version");
					mData.setOs_version(mOs_version);
				 
				
					String mChannel_id = cJObject.getString("channel_id");
					mData.setChannel_id(mChannel_id);
				 	
				} catch (JSONException e) {
					e.printStackTrace();
				}
		 }
		return event;
	}

	/**
	 * Rows come back highest eventID first. An empty table, no database, or no parseable row all
	 * give null instead of an empty list, and ConnectionQueue treats null as nothing left to send.
	 */
	public synchronized ArrayList<CountlyEvent> getAllEvents(){
		ArrayList<CountlyEvent> list = new ArrayList<CountlyEvent>();
		
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		if(db == null)
			list = null;
		else{			
			 Cursor cursor = db.query("events", new String[] { "eventID",
                     "time", "action","info"}, 
                     null, null, null, null,"eventID desc"); 
			 String mTime;
			 String mAction;
			 String mInfo;
			 CountlyEvent tmp;
			if(cursor != null)  {
				while (cursor.moveToNext()) {
      	 			mTime =cursor.getString(cursor.getColumnIndex("time"));
      	 			mAction =cursor.getString(cursor.getColumnIndex("action"));
      	 			mInfo =cursor.getString(cursor.getColumnIndex("info"));
      	 			tmp = parseCountlyEvent(mTime,mAction,mInfo);
           	 		if(tmp != null) list.add(tmp);
				}	
			}
			cursor.close();
    		if (list == null || list.size() <= 0) {
    			list = null;
    		}
		}
	
		
		return list;
	}
	/**
	 * Deletes every row matching both time and action, so two events of one action saved in the
	 * same millisecond are removed by a single acceptance.
	 */
	public synchronized void delete(String time, String action){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db != null){
			db.beginTransaction();
			try{
				db.delete("events", "time=? and action=?",
						new String[]{String.valueOf(time), action});
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * Matches on time alone, so every row with that time is rewritten with this event's action and
	 * JSON.
	 */
	public synchronized void update(CountlyEvent event){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		if(db != null){
			ContentValues v = new ContentValues();
			v.put("time",event.getTimeMillis());
			v.put("action",event.getAction());
			v.put("info",event.getEventJson());
			db.update("events", v, "time=?", 
		            new String[]{ String.valueOf(event.getTimeMillis())});
		}
	}
	
	/**
	 * Not synchronized; VocCountly.init calls it before replacing this DAO.
	 */
	public void destoryDB() {
		if( dbOpenHelper != null ) dbOpenHelper.close();
		dbOpenHelper = null;
	}

}
