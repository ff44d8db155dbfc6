/*
 * Demo activity that wires the library into an activity lifecycle. onCreate initialises VocCountly
 * with a server URL and key and turns debug logging on. Each button tap records an action with
 * rising content and category ids, and onStart and onStop open and close a session. init must run
 * before onStart because session calls go through the queue that init creates, and Android calls
 * onCreate first.
 */
package cn.com.elrotor.countly;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.com.elrotor.cs4android.R;

public class MainActivity extends Activity {

	 private static int tid = 0;
     private static int fid = 0;
     private static int uid = 0;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             setContentView(R.layout.app_gongjiao);

             Button action = (Button) findViewById(R.id.gongjiao_btn_submit);
             action.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                             // The counters are static, so they survive activity recreation within
                             // the process; the first tap sends "0", "0" and a null user id that
                             // is stored as "0".
                             VocCountly.sharedInstance().recordEvents(""+(tid++), ""+(fid++),null);
                     }
             });
             		Log.e("debug", "VocCountly.sharedInstance().init");
                     VocCountly.sharedInstance().init(this,
                                     "http://stats.example:8081/mobile/", "500");
                     // Set after init, so logging stays off while init and onInstall run, since
                     // the singleton's constructor resets LOG to false.
                     VocCountly.sharedInstance().setDebug(true);
     }

     @Override
     public void onStart() {
     super.onStart();
     Log.e("debug", "VocCountly.sharedInstance().onStart");
             VocCountly.sharedInstance().onStart();
     }

     @Override
     public void onStop() {
     super.onStop();   
     Log.e("debug", "VocCountly.sharedInstance().onStop");
             VocCountly.sharedInstance().onStop();
     }

}
