/*
 * Process-wide entry point: a lazily created singleton holds the CountlyDAO and ConnectionQueue
 * built by init and forwards lifecycle and action calls to the queue. init must run before
 * onStart, onStop or recordEvents, all of which dereference queue_. Session time is counted in
 * seconds: onStartHelper stamps lastTime_, and onStopHelper adds the elapsed time to
 * unsentSessionLength_, reports the whole seconds and keeps the fraction. The static LOG flag
 * gates logging in the other classes.
 */
package cn.com.elrotor.countly;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Timer;

public class VocCountly {

	public static boolean LOG = false;

	private static VocCountly sharedInstance_;
	private ConnectionQueue queue_;

	private Timer timer_;
	
	private double lastTime_;
	
	private CountlyDAO mCountlyDAO;
	
	public static VocCountly sharedInstance() {
		if( sharedInstance_ == null ) sharedInstance_ = new VocCountly();
		return sharedInstance_;
	}
	
	public void setDebug (boolean on) {
		 LOG = on;
	}
	
	private boolean isVisible_;
	private double unsentSessionLength_;
	private int activityCount_;
	private VocCountly() {
		LOG = false;
		isVisible_ = false;
		unsentSessionLength_ = 0;
		activityCount_ = 0;
	}

	public void init( Context context, String serverURL, String appKey ) {
		
		SharedPreferences share = context.getSharedPreferences("countlyappkey", Context.MODE_PRIVATE);
		share.edit().putString("appKey", appKey).commit();
		
		// Closes the previous helper before a repeated init replaces the DAO.
		if( mCountlyDAO != null ) mCountlyDAO.destoryDB();
		mCountlyDAO = new CountlyDAO(context);
		
		queue_ = new ConnectionQueue(context);
		queue_.setContext(context);
		queue_.setServerURL(serverURL);
		queue_.setAppKey(appKey);
		
		
		queue_.onInstall();
	}
	      
	       
	CountlyDAO getCountlyDAO() {
		return mCountlyDAO;
	}
	
	public void onStart() {

		onStartHelper();
	
	}

	public void onStop() {
		    
		onStopHelper();
	}
	
	public void onStartHelper() {
		lastTime_ = System.currentTimeMillis()/1000.0;
		queue_.beginSession();
		isVisible_ = true;
	}
	
	public void onStopHelper() {
    	double currTime = System.currentTimeMillis()/1000.0;
    	unsentSessionLength_ += currTime - lastTime_;
    
    	
    	// For example, 12.7 seconds elapsed gives a duration of 12 and carries 0.7 into the next
    	// stop.
    	int duration = (int)unsentSessionLength_;
    	queue_.endSession(duration);
    
    	unsentSessionLength_ -= duration;
		isVisible_ = false;
		
		// This runs right after endSession's tick, so the close row may be saved while its sender
		// is already told to stop.
		queue_.stopTick();
	} 
	
	public void recordEvents(String content_id, String cate_id, String user_id ) {
		
    	queue_.recordEvents(content_id, cate_id, user_id);
		
	}

	/**
	 * Nothing schedules this method.
	 */
	private void onTimer() {
		
    	if( isVisible_ ) {
    		double currTime = System.currentTimeMillis()/1000.0;
    		unsentSessionLength_ += currTime - lastTime_;
    		lastTime_ = currTime;
    		
    		int duration = (int)unsentSessionLength_;
    		queue_.updateSession(duration);
    		
    		unsentSessionLength_ -= duration;
    	}
	}
}
