/*
 * Loads a sign-in page from the intent and reads a six-digit authorization code from it, then uses
 * that code to post a status. A JavaScript bridge hands each finished page's HTML to getHTML. When
 * the code is found, it is saved in pin and a first task exchanges it for an OAuth access token
 * using the consumer and provider held on the application object. If that succeeds, a second task
 * posts a status built from the subject and tid extras and then closes the activity. The progress
 * dialog field is shared by both tasks.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.com.elrotor.cs.utils.BaseSinaOAuth;
import cn.com.elrotor.cs.utils.NotificationsUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class WebViewActivity extends Activity{
	private ProgressDialog dialog;
	private Button back;
	private Activity baseContext;
	/**
	 * The last code pulled from the page; getHTML writes it and retrieveAccessToken reads it.
	 */
	private String pin;
	private CommonsHttpOAuthConsumer httpOauthConsumer;
	private OAuthProvider     httpOauthprovider;
	private MainApplication mainApp;
	private String subject;
	/**
	 * Stays 0 when the intent has no tid extra.
	 */
	private int tid;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		baseContext = this;
		mainApp = (MainApplication) getApplication();
		back = (Button) findViewById(R.id.toolbar_back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		Intent intent = getIntent();
		if(intent.hasExtra("subject")){
			subject = intent.getStringExtra("subject");
		}
		if(intent.hasExtra("tid")){
			tid = intent.getIntExtra("tid", 0);
		}
		WebView wv = (WebView)findViewById(R.id.getauth_from_sina_webview);
		// Without this extra no page is loaded and no bridge is installed.
		if(getIntent().hasExtra("intent_extra_uri")){
			final String uri = getIntent().getStringExtra("intent_extra_uri");
			wv.getSettings().setSupportZoom(true);  
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.loadUrl(uri);
	        wv.requestFocus();
	        // Page scripts reach this object as window.Methods, which the script injected after
	        // each page load calls.
	        wv.addJavascriptInterface(new JavaScriptInterface(), "Methods"); 
	        wv.setWebViewClient(new WebViewClient(){
	        	// The interface is only for the sign-in site: links to other sites are not opened.
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		// Returning false for a link on the same host lets the WebView load it in
	        		// place.
	        		return !Uri.parse(uri).getHost().equals(Uri.parse(url).getHost());
	        	}
	        	// Runs after every finished page, so each page of the flow is scanned; a page
	        	// without the code leaves nothing started.
	        	public void onPageFinished(WebView view, String url)   
	            {   
	                // hand the page HTML back to the JavaScript interface
	                view.loadUrl("javascript:window.Methods.getHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");   
	                super.onPageFinished(view, url);
	            }
	        	
	        });
		}
	}
	public class JavaScriptInterface {   
        /**
         * Returns the first six digits inside a span that follows the label, or "" if there are
         * none. For example, the label followed by <span class="x">123456</span> gives "123456". A
         * span whose attributes contain a digit does not match, because of [^0-9]*.
         */
        public String getPin(String html){
        	String pin = "";
        	String regEx = "获取到的授权码：<span[^0-9]*>([0-9]{6})</span>";
        	Pattern p = Pattern.compile (regEx);
    		Matcher m = p.matcher(html);
    		if(m.find())
    			pin = m.group(1);
    		return pin;
        }
        @JavascriptInterface
        public void getHTML(String html)   
        {   
            //html即网页的内容  
        	pin = getPin(html);
        	// getPin returns only six digits or "", so this test means a code was found.
        	if(pin.length()==6){
        		// The page script calls this on the bridge thread; the task starts on the UI thread.
        		runOnUiThread(new Runnable() {
        			public void run() {
        				new MyAsyncTask(0).execute();
        			}
        		});
        	}
        } 
	}
	/**
	 * Sends pin to the provider as the verifier; after that the consumer holds the access token
	 * and secret, which are copied to the application. Failures of the exchange reach the task,
	 * while failures while storing are only printed.
	 */
	public void retrieveAccessToken() throws Exception {
    	httpOauthConsumer=mainApp.httpOauthConsumer;
    	httpOauthprovider=mainApp.httpOauthprovider;
    	String verifier = pin;
        try {
        	// OAuth 1.0a mode is what makes the provider send the verifier with the request.
        	httpOauthprovider.setOAuth10a(true);
            httpOauthprovider.retrieveAccessToken(httpOauthConsumer, verifier);
        } catch (Exception e) {
        	throw e;
        }
        try {
        	mainApp.setSinaAccessToken(httpOauthConsumer.getToken());
        	mainApp.setSinaAccessSecret(httpOauthConsumer.getTokenSecret());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
	/**
	 * Action 0 exchanges the code for an access token, and action 1 posts the status; the two run
	 * one after the other through onPostExecute.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;
		public MyAsyncTask(int action) {
			mAction = action;
		}
		
		@Override
		protected void onPreExecute() {
			dialog=ProgressDialog.show(baseContext,getBaseContext().getString(R.string.dialog_title), getBaseContext().getString(R.string.dialog_message));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				switch(mAction){
				case 0:
					retrieveAccessToken();
					break;
				case 1:
					BaseSinaOAuth bso = new BaseSinaOAuth();
					try {
						// For subject " Hi " and tid 42, the text is "Hi", then the thread link
						// ending tid=42, then the fixed tail. A missing subject makes trim throw,
						// and that is reported as a failure.
						StringBuilder status = new StringBuilder();
						status.append(subject.trim());
						status.append("http://bbs.portal.example/forum.php?mod=viewthread&tid=");
						status.append(tid);
						status.append(" 更多精彩尽在 #示例社区# bbs.portal.example @示例社区官博");
						bso.syncSinaWeiBo(baseContext, mainApp, status.toString());
					} catch (Exception ex){
						throw ex;
					}
					break;
				}
				
				// Any action other than 0 or 1 does nothing and still returns true.
				return true;

			} catch (Exception e) {
				mReason = e;
			}
			return false;
		}
		protected void onPostExecute(final Boolean sucsess) {
			// Dismissed first: the posting task started below shows a dialog of its own.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
	
			if (sucsess) {
				// Success of action 0 starts action 1, and success of action 1 closes the
				// activity. A failure of either shows a toast and leaves the page open.
				switch(mAction){
				case 0:
					new MyAsyncTask(1).execute();
					break;
				case 1:
					finish();
					break;
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(baseContext, mReason);
			}

		}
	}

}
