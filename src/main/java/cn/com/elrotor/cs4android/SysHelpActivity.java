/*
 * Shows a help page in a WebView with zoom and JavaScript turned on, choosing a tablet or phone
 * page by Preferences.ISPAD. onCreate runs linkUiVar, bindListener and ensureUi in that order
 * because the last two use the views the first looks up. On tablets, Back removes the screen from
 * the application's detail view; on phones it finishes the activity.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import cn.com.elrotor.cs.utils.Preferences;

public class SysHelpActivity extends ActivityGroup{
	Context mContext;
	MainApplication mMAPP;
	
	private final String TAG = "SysHelpActivity";//标识

	WebView webHelp;

	//header buttons
	Button btn_back; 
	
	
	public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_help);
       
        mContext = this;
        mMAPP = (MainApplication) getApplication();
        linkUiVar();
        bindListener();
        ensureUi();	
	}

	
    private void linkUiVar() {
    	webHelp = (WebView)findViewById(R.id.web_help);
    	
    	//toolbar
    	btn_back = (Button)findViewById(R.id.toolbar_back);
    }
    
    private void bindListener() {
    	btn_back.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView("SysHelpActivity");
				} else {
					SysHelpActivity.this.finish();
				}
			}	
		});
    }
    

    private void ensureUi() {

    	webHelp.getSettings().setSupportZoom(true);
    	webHelp.getSettings().setBuiltInZoomControls(true);
    	webHelp.getSettings().setJavaScriptEnabled(true);	
    	// The same flag that decides how Back closes this screen also picks the page, so tablets
    	// get the tablet help page.
    	if (Preferences.ISPAD) {
    		webHelp.loadUrl("http://app.newsportal.example/client/cs/html/help_ipad.html");
    	} else {
	    	
    		webHelp.loadUrl("http://app.newsportal.example/client/cs/html/help.html");
    	}
    	webHelp.requestFocus();	   	
    }
    
}
