/*
 * Shows an about page in a WebView with zoom controls and JavaScript turned on, plus a back
 * button. onCreate calls linkUiVar before bindListener and ensureUi because both use the views it
 * looks up. On tablets, Back removes this screen from the application's detail view; on phones it
 * finishes the activity.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.elrotor.cs.utils.Preferences;

public class SysAboutActivity extends ActivityGroup{
	Context mContext;
	MainApplication mMAPP;
	
	private final String TAG = "SysAboutActivity";//标识
    
	WebView webAbout;
	//header buttons
	Button btn_back; 
	
	ConnectivityManager connectivityManager = null;
	NetworkInfo activeNetInfo = null;
	
	
	public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_about);
       
        mContext = this;
        mMAPP = (MainApplication) getApplication();
        
        linkUiVar();
        bindListener();
        ensureUi();	
	}

	
    private void linkUiVar() {
    	webAbout = (WebView)findViewById(R.id.web_about);
    	
    	//toolbar
    	btn_back = (Button)findViewById(R.id.toolbar_back);
    }
    
    private void bindListener() {
    	btn_back.setOnClickListener(new Button.OnClickListener() {
    		public void onClick(View v) {
    			// The tablet flag decides whether the application pops this screen by name or the
    			// activity simply finishes.
    			if (Preferences.ISPAD) {
    				mMAPP.PopDetailView("SysAboutActivity");
    			} else {
    				SysAboutActivity.this.finish();
    			}
			}	
		});
    }
    

    private void ensureUi() {   	
    	webAbout.getSettings().setSupportZoom(true);
    	webAbout.getSettings().setBuiltInZoomControls(true);
    	webAbout.getSettings().setJavaScriptEnabled(true);	
    	webAbout.loadUrl("http://app.newsportal.example/client/cs/html/aboutus.html");
    	webAbout.requestFocus();
        // With a plain WebViewClient set, links followed in the page load inside this WebView.
        webAbout.setWebViewClient(new WebViewClient());
    }
    
}
