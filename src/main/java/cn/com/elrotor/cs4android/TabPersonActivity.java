/*
 * Shows the personal tab, switching between a logged-in panel and a not-logged-in panel according
 * to MainApplication's login state. When logged in, a background task fetches the user's profile
 * and saves its uid in the "userid" shared preferences. It then fills in the nickname, four credit
 * values and the avatar. onCreate binds views, then listeners, then calls ensureUi, and onResume
 * calls ensureUi again so the panel follows logins or logouts made elsewhere. Each row either
 * starts its activity directly or, when Preferences.ISPAD is set, hands the intent to
 * MainApplication.PushDetailView.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.cs.types.VocUser;
import cn.com.elrotor.cs.utils.AsyncUpdateImageView;
import cn.com.elrotor.cs.utils.Preferences;

public class TabPersonActivity extends ActivityGroup {
	Context mContext;
	MainApplication mMAPP;

	/**
	 * Written by MyAsyncTask on a worker thread and read by updateUi on the UI thread; it stays
	 * null until a fetch returns a user.
	 */
	VocUser user;

	LinearLayout person_notlogin, person_islogin;
	RelativeLayout person_login, person_register,person_favorite, person_history, person_mytopic, person_myjoin,
	person_sysstteing,person_version, person_help, person_about;
	Button btn_logout;
	ImageView person_avatar;
	TextView account_nickname,account_info;

	private final String TAG = "TabPersonActivity";
	String requestOpen = null;
	String requestClose = null;
	int num1=1;
	int cont1;
	private int n;
	private int number=1;
	private SharedPreferences sharedPreferences = null;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * is always outside the 2000 ms window.
	 */
	private long exitTime = 0;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_person);
		mContext = this;
		mMAPP = (MainApplication) getApplication();

		linkUiVar();
		bindListener();
		ensureUi();
	}
	/**
	 * A first back press shows a toast and records the time; a second press within 2000 ms
	 * finishes and ends the process. For example, presses at t and t+1500 exit, while presses at t
	 * and t+2500 only show the toast again. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event); 
		}
		return flag;
	}
	/**
	 * Runs ensureUi on every resume, so each resume while logged in starts a new profile fetch.
	 */
	protected void onResume() {	
		super.onResume();
		ensureUi();
	}
	/**
	 * Must run before bindListener and ensureUi, which use these fields; the version label is set
	 * once here from Preferences.VERSION.
	 */
	private void linkUiVar() {
		person_notlogin = (LinearLayout) findViewById(R.id.person_notlogin);
		person_islogin = (LinearLayout) findViewById(R.id.person_islogin);
		person_login = (RelativeLayout) findViewById(R.id.person_login);
		person_register = (RelativeLayout) findViewById(R.id.person_register);
		person_favorite = (RelativeLayout) findViewById(R.id.person_favorite);
		person_history = (RelativeLayout) findViewById(R.id.person_history);
		person_mytopic = (RelativeLayout) findViewById(R.id.person_mytopic);
		person_myjoin = (RelativeLayout) findViewById(R.id.person_myjoin);
		person_sysstteing = (RelativeLayout) findViewById(R.id.person_sysstteing);
		person_version = (RelativeLayout) findViewById(R.id.person_version);
		person_help = (RelativeLayout) findViewById(R.id.person_help);
		person_about = (RelativeLayout) findViewById(R.id.person_about);
		person_avatar = (ImageView) findViewById(R.id.person_avatar);
		account_nickname = (TextView) findViewById(R.id.person_nickname);
		account_info = (TextView) findViewById(R.id.person_info);
		btn_logout = (Button) findViewById(R.id.person_logout);
		TextView version = (TextView) findViewById(R.id.life_num);
		version.setText(Preferences.VERSION);
	}

	/**
	 * Needs a non-null user; it is only called from onPostExecute after that check. The avatar is
	 * loaded asynchronously at size "80x80".
	 */
	private void updateUi() {
		account_nickname.setText(user.getName());
		account_info.setText("威望："+user.getExtcredits1() + "\t碎银："+user.getExtcredits2()+"\n晶钻：" +user.getExtcredits3() + "\t经验："+ user.getExtcredits4());
		new AsyncUpdateImageView(this, person_avatar, "80x80",user.getPhoto(), false, false, true);
	}

	private void bindListener() {
		btn_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String title, message;
				title = "注销账号";
				message = "注销账号，取消登陆状态…";

				// Logout only happens after the user confirms in this dialog; cancel just
				// dismisses it.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(TabPersonActivity.this);
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clears the session values kept in MainApplication and resets the avatar,
						// then ensureUi checks the login state again to switch panels.
						mMAPP.setAccessToken(null);
						mMAPP.setUsername(null);
						person_avatar.setImageResource(R.drawable.noavatar);
						if(Preferences.ISPAD){
							Intent messageIntent = new Intent("logout");
				            sendBroadcast(messageIntent); 
						}
						ensureUi();
					}
				});
				alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.create().show();
			}
		});
		person_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent Intent_login = new Intent();
				Intent_login.setClass(mContext, UserLoginActivity.class);
				// Both branches start the login activity the same way, whatever ISPAD is.
				if(Preferences.ISPAD){
					mContext.startActivity(Intent_login);
				}else{
					mContext.startActivity(Intent_login);
				}
			}
		});
		person_register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent Intent_reg = new Intent();
				Intent_reg.setClass(mContext, UserRegisterActivity.class);
				if(Preferences.ISPAD){
					mContext.startActivity(Intent_reg);
				}else{
					mContext.startActivity(Intent_reg);
				}
			}
		});
		person_favorite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserFavoriteActivity.class);
				// With ISPAD set, the intent goes to PushDetailView under the activity's simple
				// name instead of being started here; the rows below follow the same pattern.
				if(Preferences.ISPAD){
					mMAPP.PushDetailView("UserFavoriteActivity", intent);
				}else{
					mContext.startActivity(intent);
				}
			}
		});
		person_history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserHistoryActivity.class);
				if(Preferences.ISPAD){
					mMAPP.PushDetailView("UserHistoryActivity", intent);
				}else{
					mContext.startActivity(intent);
				}
			}
		});
		person_mytopic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, UserMyTopicActivity.class);
				if(Preferences.ISPAD){
					mMAPP.PushDetailView("UserMyTopicActivity", intent);
				}else{
					mContext.startActivity(intent);
				}
			}
		});
		person_myjoin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent intent = new Intent();
				intent.setClass(mContext, UserMyJoinActivity.class);
				if(Preferences.ISPAD){
					mMAPP.PushDetailView("UserMyJoinActivity", intent);
				}else{
					mContext.startActivity(intent);
				}
			}
		});

		person_sysstteing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SysSettingActivity.class);
				if(Preferences.ISPAD){
					mMAPP.PushDetailView("SysSettingActivity", intent);
				}else{
					mContext.startActivity(intent);
				}
			}
		});
		person_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SysHelpActivity.class);
				if(Preferences.ISPAD){
					mMAPP.PushDetailView("SysHelpActivity", intent);
				}else{
					mContext.startActivity(intent);
				}
			}
		});
		person_about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, SysAboutActivity.class);
				if(Preferences.ISPAD){
					mMAPP.PushDetailView("SysAboutActivity", intent);
				}else{
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * When logged in, the cached username is shown straight away. The fetch started here finishes
	 * later on the UI thread and then replaces it with the profile name, if that name is
	 * non-empty.
	 */
	private void ensureUi() {		
		if (mMAPP.loggedin()) {
			person_islogin.setVisibility(View.VISIBLE);
			person_notlogin.setVisibility(View.GONE);
			new MyAsyncTask(0).execute();
			account_nickname.setText(mMAPP.getUsername());
		} else {
			person_islogin.setVisibility(View.GONE);
			person_notlogin.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Loads the profile off the UI thread. mAction keeps the constructor argument, and any
	 * exception from the fetch is kept in mReason with a false result.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private int mAction;
		private Exception mReason;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Assigns straight to the activity's field, so a later task overwrites what an
				// earlier one stored.
				user = mMAPP.getApi().getUserinfo(  TabPersonActivity.this);
				if (Preferences.DEBUG) {
					Log.e("TabPersonActivity uid",user.getmUid());
				}
				// Saves the uid under "uid" in the private "userid" preference file, and commit
				// writes it synchronously on this worker thread. A null user throws here and is
				// caught, giving false.
				sharedPreferences = getSharedPreferences("userid", Context.MODE_PRIVATE);  
		    	sharedPreferences.edit().putString("uid", user.getmUid().toString()).commit(); 
				return true;
			} catch (Exception e) {
				mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Views change only when the fetch succeeded and the name is non-empty; otherwise the
			// username set in ensureUi stays.
			if (result) {
				if (user != null && !TextUtils.isEmpty(user.getName())) {	
					updateUi();	
				}
			}
		}
	}
	
}
