/*
 * Turns install, session-open, session-close and user-action calls into stored event rows and
 * uploads them to the server from one background thread. Each record method builds a CountlyEvent
 * from the device UDID and appKey_, saves it through the CountlyDAO held by VocCountly, then calls
 * tick. tick starts a sender thread unless one is already alive or the network reports "NONE". The
 * sender posts each stored row to serverURL_ plus the event's action and ".php", and deletes the
 * row once the reply is 200 with the body "ok". An accepted install row makes the handler set the
 * INSTALL preference, which stops onInstall from storing further install events.
 */
package cn.com.elrotor.countly;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.com.elrotor.countly.event.CountlyAction;
import cn.com.elrotor.countly.event.CountlyClose;
import cn.com.elrotor.countly.event.CountlyEvent;
import cn.com.elrotor.countly.event.CountlyInstall;
import cn.com.elrotor.countly.event.CountlyOpen;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class ConnectionQueue {
    private ConcurrentLinkedQueue<Event> queue_;
    private String appKey_;
    private Context context_;
    private String serverURL_;

    public ConnectionQueue(Context context) {
    	queue_ = new ConcurrentLinkedQueue<Event>();
    	
    	if(VocCountly.LOG)Log.e("ConnectionQueue", "mCountlyDAO = new CountlyDAO(context)");
    	context_ = context;
    
    }

    public void setAppKey(String appKey) {
        appKey_ = appKey;
    }

    public void setContext( Context context ) {
        context_ = context;
    }
    
    public void setServerURL( String serverURL ) {
        serverURL_ = serverURL;
    }
    
    /**
     * Message code passed from sendCountlyEvent to handleMessage; only its equality between the
     * two places matters.
     */
    private final int sendInstallSucess = 168;
    
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * this queue, so the preference write in onSendInstallSucess runs there and not on the sender
     * thread.
     */
    public Handler handler = new Handler() {

  		@Override
  		public void handleMessage(Message msg) {
  			super.handleMessage(msg);
  			if(VocCountly.LOG)Log.e("handleMessage", "msg.what = " + msg.what);
  			switch(msg.what){
  			case sendInstallSucess:
  				onSendInstallSucess();
  				break;
  			
  			}
  		}
    	
  	};
    
  	/**
  	 * Preference file shared by onInstall, which reads the "INSTALL" flag, and
  	 * onSendInstallSucess, which sets it.
  	 */
  	private static String SHARED_PREFERENCE_NAME = "VOC_COUNTLY_";
  	
  	private void onSendInstallSucess(){
  		SharedPreferences sharedPrefs = context_.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        sharedPrefs.edit().putBoolean("INSTALL", true).commit();
    }
  	
    /**
     * The flag defaults to false and is set only after the server accepts an install row, so each
     * call made before then saves another install row.
     */
    public void onInstall(){
    	SharedPreferences sharedPrefs = context_.getSharedPreferences(
                SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        
        boolean install = sharedPrefs.getBoolean("INSTALL", false);
        
        if(VocCountly.LOG)Log.e(
                "tick", 
                "onInstall install = " + install);
        
        if(!install){
        	
        	 CountlyInstall cData = new CountlyInstall(DeviceInfo.getUDID(context_), appKey_);
        	 cData.setPhone(DeviceInfo.getOS());
        	 cData.setChannel_id("0");
        	 cData.setOs_version(DeviceInfo.getOSVersion());
        	 cData.setResolution(DeviceInfo.getResolution(context_));
        	 VocCountly.sharedInstance().getCountlyDAO().save(cData);
        	 tick();
        	  
        }
        
    }
    
    public void beginSession() {
    	 CountlyOpen cData = new CountlyOpen(DeviceInfo.getUDID(context_), appKey_);
    	 cData.setNetwork(DeviceInfo.getNetwork(context_));
    	 cData.setCarriers(DeviceInfo.getCarrier(context_));
    	 VocCountly.sharedInstance().getCountlyDAO().save(cData);
    	 tick();
    	 
    }

    /**
     * The duration is not used; this only starts a send pass for rows already stored.
     */
    public void updateSession(int duration) {
        tick();
    }

    public void endSession(int duration) {
    	 CountlyClose cData = new CountlyClose(DeviceInfo.getUDID(context_), appKey_);
    	 VocCountly.sharedInstance().getCountlyDAO().save(cData);
    	 tick();
    }
    
    public void recordEvents( String content_id, String cate_id, String user_id ) {
    	 CountlyAction aData = new CountlyAction(DeviceInfo.getUDID(context_), appKey_);
    	 // A null id is stored as "0", so the three fields always carry a string.
    	 aData.setCateId(cate_id == null ? "0" : cate_id);
    	 aData.setContentId(content_id == null ? "0" : content_id);
    	 aData.setUserid(user_id == null ? "0" : user_id);
    	 VocCountly.sharedInstance().getCountlyDAO().save(aData);
    	 tick();
    	 
    }

    public void recordEvents( Event data) {
    	 queue_.offer(data);
    	 tick();
    	 
    }

    /**
     * Builds a form POST with "t" from the event time plus each top-level field of the event JSON
     * except "action", which is already in the URL path. For example, an "open" row posts to
     * serverURL_ + "open.php". It returns true only for status 200 with the body exactly "ok"; any
     * other reply or any caught exception returns false, so the row stays stored.
     */
    private boolean sendCountlyEvent( CountlyEvent e  ) {
    
    	
    	 String params = e.getAction() + ".php";
       	 String url = serverURL_ + params ;
           
       	 if(VocCountly.LOG)Log.e(
                   "tick", 
                   "url = " + url);
       	 HttpPost  httpRequest = new HttpPost(url);  
            List<NameValuePair> param = new ArrayList<NameValuePair>();  
            param.add(new BasicNameValuePair("t", 
                            e.getTimeMillis()) );
            DefaultHttpClient client = new DefaultHttpClient();
        try {
			JSONObject cJO = new JSONObject(e.getEventJson());
			Iterator<String> iter = cJO.keys();
			String key = null; 
			while(iter.hasNext()){
			  key = iter.next();
			  Object obj = cJO.get(key);  
			  // Nested JSON objects are skipped because form values are flat strings.
			  if(obj instanceof JSONObject){
				  continue;
			  }
			  if(VocCountly.LOG)Log.e(
	                   "tick", 
	                   key + "--->" + obj.toString());
			  if(!key.equals("action"))param.add(new BasicNameValuePair(key, obj.toString()));
			}
			
			httpRequest.setEntity(new UrlEncodedFormEntity(param,"UTF-8")); 
        	
			 HttpResponse httpResponse = client.execute(httpRequest);  
	         if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){  
	             String strResult = EntityUtils.toString(httpResponse.getEntity());
	             if(VocCountly.LOG)Log.e(
	                     "tick", 
	                     "action=" + e.getAction());
	             if(VocCountly.LOG)Log.e(
	                     "tick", 
	                     "Response=" + strResult);
	             if (strResult.equals("ok")) {
	            	// The install flag is set through the handler so the preference write happens
	            	// on the handler's thread.
	            	if (e.getAction().equals("install"))handler.sendEmptyMessage(sendInstallSucess);
	            	return true;
	            }
	         }else{  
	             if(VocCountly.LOG)Log.e(
	                     "tick", 
	                     "Error Response"+httpResponse.getStatusLine().toString());  
	         }   
		} catch (JSONException e1) {
			e1.printStackTrace();
		}  
      catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}  
        catch (org.apache.http.ParseException e1) {
			e1.printStackTrace();
		}
        catch (IOException e1) {
			e1.printStackTrace();
		}
        finally {
			// Each call creates its own client, and the finally block shuts its connections down
			// whether the send returned or threw.
			client.getConnectionManager().shutdown();
		}
		return false;
    }

    /**
     * Volatile because the UI thread sets it while the sender thread reads it.
     */
    private volatile boolean stopTick = false;
    private Thread thread_ = null;
    
    /**
     * An interrupt that lands during the sender's sleep is caught there, so the thread exits only
     * when it next checks stopTick, either before a row or at the top of a pass.
     */
    public void stopTick(){
    	stopTick = true;
    	if(thread_ == null ) return;
    	if (thread_.isAlive()) {
    		thread_.interrupt();
    		thread_ = null;
    	}
    }
    
    /**
     * Sends the stored events to the server on a background thread, deleting each one that was accepted.
     */
    private void tick() {
    	
        // At most one sender runs at a time; a tick during a run starts nothing, and rows saved
        // meanwhile are read by the running thread's next pass, if it makes one.
        if (thread_ == null || !thread_.isAlive()) {
        	String netString = DeviceInfo.getNetwork(context_);
        	// When offline no thread starts and the rows wait for a later tick.
        	if(netString.equals("NONE")) return;
            thread_ = new Thread() {
                public void run() {
                	while(!stopTick) {
                		if(VocCountly.LOG)Log.e("tick","run");	
                		// Rows come back newest first. Each pass resends every row still stored,
                		// and the loop ends when the table is empty, stopTick is set or no row of a
                		// pass was accepted; those rows wait for the next tick.
                		boolean sent = false;
                		ArrayList<CountlyEvent> datalist = VocCountly.sharedInstance().getCountlyDAO().getAllEvents();
                		if( datalist != null ){
                			  for  (int i = 0; i <    datalist.size();  i++) {
                				  // Checked before each row, so a stop takes effect between sends.
                				  if (stopTick) return;
                				    CountlyEvent tmp = datalist.get(i);
                				    if(tmp != null){
                				    	if(VocCountly.LOG){
                				    		Log.e("tick", "tmp.getTimeMillis()=" + tmp.getTimeMillis() 
                                			  		+ ";tmp.getaction= "
                                			  		+ tmp.getAction() 
                                			  		+ ";EventJson = "
                                			  		+ tmp.getEventJson());
                                      }
                				    	
                				    	
                				        if (sendCountlyEvent(tmp)) {
                				        	// Stopping after an accepted send returns before the
                				        	// delete, so that row stays stored and is sent again
                				        	// by a later pass.
                				        	if (stopTick) return; 
                				        	sent = true;
                				        	VocCountly.sharedInstance().getCountlyDAO().delete(tmp.getTimeMillis(), tmp.getAction());
                				        }
                				        try {
											// The 500 ms pause follows every row, accepted or not;
											// for example, a pass over four rows takes at least
											// two seconds.
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
                				     }                				   
                				 }
                			  if (!sent) break;
                		}
                		else {if(VocCountly.LOG)Log.e("tick","datalist == null");
                		// getAllEvents returns null for an empty table, which ends the thread.
                		break;
                		}
                	}
                }         
            };
            
            thread_.start();
        }
        
    }

	

}
