/*
 * Shows the splash layout, records the screen size, then waits one second on a background
 * AsyncTask before opening the next screen and finishing. onCreate starts action 1 of MyAsyncTask.
 * doInBackground only sleeps, and onPostExecute picks the tablet, guide or main activity. On first
 * run it also clears the first-run flag and posts build and device identifiers to a statistics
 * endpoint from a separate thread. The running flag is shared with onActivityResult and stops a
 * second task from navigating until request code 1 comes back.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.GuideActivity;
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

public class SplashScreen extends Activity {
    /**
     * Read from Preferences when the instance is built; only gates the debug log in action 2.
     */
    public final boolean DEBUG = Preferences.DEBUG;

    private final String TAG = "SplashScreen";
    /**
     * Set by the first task that reaches doInBackground and cleared only in onActivityResult for
     * request code 1. While it is true, any later task fails at once and onPostExecute skips
     * navigation.
     */
    private boolean running = false;
    private VocResponse version = null;
    private boolean isLoggedin = false ;
    private ProgressBar pb;
    private TextView  tv ;
		public MainApplication mainApp;
		ConnectivityManager connectivityManager = null;
		NetworkInfo activeNetInfo = null;
		
		
    public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		pb=(ProgressBar)findViewById( R.id.download_pb );
		tv = (TextView)findViewById( R.id.download_tv );
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Width then height in pixels, joined by an asterisk; for example, a 480 by 800 display
		// gives 480*800.
		dis= dm.widthPixels+"*"+dm.heightPixels;


        // Assigned before the task starts because onPostExecute reads the first-run flag through
        // it, and action 2 reaches the API through it.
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
        // Only request code 1 restarts the splash. The flag is cleared first, or the new task
        // would be refused by its running check. The result code and data are ignored.
        if (requestCode == 1) {
            running = false;
            new MyAsyncTask(1).execute();
        }
    }
    

    
    /**
     * Action 1 waits and then routes to the next screen. Action 2 waits longer, asks the API
     * whether the user is logged in and closes the splash.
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
            // A task started while another is still marked running ends here with false, so it
            // neither waits nor navigates.
            if (running) {
                mReason = new Exception("正在载入,请稍候...");
                return false;
            }
            running = true;

            try {
                // An action other than 1 or 2 matches no case and still returns true;
                // onPostExecute then matches no case either, so the splash stays on screen.
                switch (mAction) {
                case 1:
                	// An interrupt is only printed, so the task still returns true and navigation
                	// just happens early.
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
                	
                	// Any exception from the login check is caught below and makes the result
                	// false, so the splash is not finished.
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
         * Takes the MAC from the current Wi-Fi connection info; it becomes the last dash-separated
         * part of the platform field.
         */
        private String getLocalMacAddress() {
             WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
             WifiInfo info = wifi.getConnectionInfo();
             return info.getMacAddress();
         }
    	/**
    	 * Concatenating with an empty string turns a null identifier into the text null, so a
    	 * missing device id or SIM serial still hashes instead of throwing. The result is the
    	 * usual 36-character UUID text.
    	 */
    	private String getDeviceUUID(){
    	    final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
    	    final String tmDevice, tmSerial, androidId;
    	    tmDevice = "" + tm.getDeviceId();
    	    tmSerial = "" + tm.getSimSerialNumber();
    	    androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
    	    // Most significant 64 bits come from the ANDROID_ID hash; least significant bits
    	    // combine the device-id hash shifted left 32 with the SIM serial hash, masked to 32
    	    // bits so a negative serial hash keeps the device-id part.
    	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
    	    return deviceUuid.toString();
    	}   
        /**
         * Posts version, package name, platform string and device UUID as a UTF-8 form. A 200
         * response body is read and dropped, other statuses are ignored, and any exception is only
         * printed, so the report is not retried.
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
        /**
         * Runs on the UI thread after doInBackground; a false result, such as one from the running
         * guard, leaves the activity as it is.
         */
        protected void onPostExecute(Boolean result) {
            if (result) {
   
            	switch (mAction) {
                case 1:
                	// The first-run flag is read once, before setRunned clears it.
                	boolean firstRun = mainApp.getFirstRun();
                	if (firstRun) {
                		mainApp.setRunned();
                		// Sent from a thread of its own, so the network request neither runs on the UI
                		// thread nor holds up navigation.
                		new Thread(new Runnable() {
                			public void run() {
                				installStatistics();//分发统计信息
                			}
                		}).start();
                	}

                	
               		Intent intent = new Intent();
           			// The tablet check comes before the first-run check, so tablets go straight to
           			// the tablet activity and never open the guide.
           			if (Preferences.ISPAD) {
           				intent.setClass(SplashScreen.this.getBaseContext(), cs4apad.class);	
           			} else {
                        if (firstRun) {
                            intent.setClass(SplashScreen.this.getBaseContext(), GuideActivity.class);
                        }else{
                            intent.setClass(SplashScreen.this.getBaseContext(), cs4android.class);
                        }
           			}
               		// Finishing after starting the next activity takes the splash off the back
               		// stack, so Back does not return to it.
               		SplashScreen.this.startActivity(intent);	
               		SplashScreen.this.finish();
                    break;
                case 2:
                	if (DEBUG) {
                	Log.d(TAG, "start activity");
                	}

                	// The login state is read again here on the UI thread; the splash then closes
                	// without starting another activity.
                	isLoggedin = mainApp.getApi().loggedin();

                	SplashScreen.this.finish();
                    break;
                }
            }
        }
    }

	/**
	 * Returns false for every key without calling the superclass, so the activity's default key
	 * handling does not run while the splash shows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

   
    String dis;//屏幕尺寸
	int cont1;
	int num1=1;
	String requestOpen;
	String requestClose;
	boolean isfirst=false;


}
