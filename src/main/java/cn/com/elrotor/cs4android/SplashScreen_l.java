/*
 * Picks a landscape or portrait splash layout, then waits one second on a background AsyncTask
 * before opening the tablet or main activity and finishing. onCreate starts action 1 of
 * MyAsyncTask. doInBackground only sleeps, and onPostExecute does the routing, with no guide
 * screen on first run. On first run it clears the first-run flag and posts build and device
 * identifiers to a statistics endpoint from a separate thread. The running flag is shared with
 * onActivityResult and blocks a second task until request code 1 comes back.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.Preferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SplashScreen_l extends Activity {
    public final boolean DEBUG = Preferences.DEBUG;

    /**
     * Log lines from this class use the same tag as SplashScreen.
     */
    private final String TAG = "SplashScreen";
    private boolean running = false;
    private VocResponse version = null;
    private boolean isLoggedin = false ;
    private ProgressBar pb;
    private TextView  tv ;
		public MainApplication mainApp;
		
		
    public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        // Orientation is read here; if it is neither landscape nor portrait, no layout is set and
        // the two view lookups below return null.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){ 
        	setContentView(R.layout.splashscreen_l);
        } else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
        	setContentView(R.layout.splashscreen_p);
        }
		
		pb=(ProgressBar)findViewById( R.id.download_pb );
		tv = (TextView)findViewById( R.id.download_tv );
        // Assigned before the task starts because onPostExecute reads the first-run flag through
        // it.
        mainApp = (MainApplication) getApplication();
		new MyAsyncTask(1).execute();
	}
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag must be cleared before the restart, or the new task would be refused by its
        // running check. The result code and data are ignored.
        if (requestCode == 1) {
            running = false;
            new MyAsyncTask(1).execute();
        }
    }
    

    
    /**
     * Action 1 waits and then routes onward; action 2 waits longer, checks the login state and
     * closes the splash. A false result makes onPostExecute do nothing.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean>{
        private int mAction;
        private Exception mReason;

        public MyAsyncTask(int action) {
            mAction = action;
        }

        @Override
        protected void onPreExecute() {
        	
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            // A task started while another is still marked running returns false here and so never
            // navigates.
            if (running) {
                mReason = new Exception("正在载入,请稍候...");
                return false;
            }
            running = true;

            try {
                // Any action other than 1 or 2 falls through both cases and returns true, and
                // onPostExecute then does nothing.
                switch (mAction) {
                case 1:
                	// An interrupt is only printed, so the task still succeeds and navigation
                	// comes early.
                	try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                    break;
                case 2:
                	try {
						Thread.sleep(1200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}   	
                	// An exception from the login check is caught below and turns the result
                	// false, so the splash stays open.
                	isLoggedin = mainApp.getApi().loggedin();
                    break;
                }
            } catch (Exception e) {
                mReason = e;
                return false;
            }

            return true;
        }
        /**
         * The MAC of the current Wi-Fi connection becomes the last part of the platform field.
         */
        private String getLocalMacAddress() {
             WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
             WifiInfo info = wifi.getConnectionInfo();
             return info.getMacAddress();
         }
    	/**
    	 * Concatenating with an empty string turns a null identifier into the text null, so a
    	 * missing id still hashes instead of throwing.
    	 */
    	private String getDeviceUUID(){
    	    final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    	    final String tmDevice, tmSerial, androidId;
    	    tmDevice = "" + tm.getDeviceId();
    	    tmSerial = "" + tm.getSimSerialNumber();
    	    androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
    	    // High bits come from the ANDROID_ID hash; low bits are the device hash shifted by 32,
    	    // ORed with the SIM serial hash masked to 32 bits, so its sign never fills the upper
    	    // half.
    	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
    	    return deviceUuid.toString();
    	}   
        /**
         * Sends a UTF-8 form with four fields. A 200 body is read and dropped; any exception is
         * only printed, so a failed report is not retried.
         */
        private void installStatistics(){
    		HttpPost httpPost = new HttpPost( "http://app.newsportal.example/statistics/icount.php" );
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("version", Preferences.VERSION));
            params.add(new BasicNameValuePair("pname", "cs-android-phone"));    
            params.add(new BasicNameValuePair("platform", "android-"+Build.PRODUCT+"-"+Build.VERSION.SDK+"-"+Build.VERSION.RELEASE+"-"+Build.BRAND+"-"+Build.BOARD+"-"+Build.MANUFACTURER+"-"+Build.FINGERPRINT+"-"+getLocalMacAddress()));
            params.add(new BasicNameValuePair("deviceId", getDeviceUUID()));
            try {
    			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));				
    			HttpResponse response = new DefaultHttpClient().execute(httpPost);					
    			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
    				@SuppressWarnings("unused") String strResult = EntityUtils.toString(response.getEntity());	
            	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
    	}
        protected void onPostExecute(Boolean result) {
            if (result) {
   
            	switch (mAction) {
                case 1:
                	// The install report is sent once, on first run, from a thread of its own so
                	// that the network request stays off the UI thread.
                	if (mainApp.getFirstRun()) {
                		mainApp.setRunned();
                		new Thread(new Runnable() {
                			public void run() {
                				installStatistics();//分发统计信息
                			}
                		}).start();
                	}
               		Intent intent = new Intent();
           			// Only the tablet flag decides the target here; unlike SplashScreen, first run
           			// does not lead to a guide screen.
           			if (Preferences.ISPAD) {
           				intent.setClass(SplashScreen_l.this.getBaseContext(), cs4apad.class);	
           			} else {
           				intent.setClass(SplashScreen_l.this.getBaseContext(), cs4android.class);
           			}
               		// Finishing after the start call takes the splash off the back stack, so Back
               		// skips it.
               		SplashScreen_l.this.startActivity(intent);	
               		SplashScreen_l.this.finish();
                    break;
                case 2:
                	if (DEBUG) {
                	Log.d(TAG, "start activity");
                	}

                	// Reads the login state on the UI thread, then closes the splash without
                	// opening anything else.
                	isLoggedin = mainApp.getApi().loggedin();

                	SplashScreen_l.this.finish();
                    break;
                }
            }
        }
    }

	/**
	 * Returns false for every key without calling the superclass, so default key handling is
	 * skipped on this screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Returning false means no options menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	
}
