/*
 * Handles a login screen: either submit control checks that the username and password are
 * non-empty and then starts MyAsyncTask. The task logs in through VocApi and stores the returned
 * salt key and access token in the application. It then fetches the user info, saves the uid to
 * the private "userid" preferences and sets the username. onPostExecute shows a toast for success
 * or failure and closes the screen on success. Failures clear the access token. The register link
 * opens UserRegisterActivity and finishes this screen.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.parsers.VocUserParser;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.types.VocUser;
import cn.com.elrotor.cs.utils.NotificationsUtil;
import cn.com.elrotor.cs.utils.Preferences;

/**
 *	User Login Activity
 *
 *  说明：用户登录页面的Activity类
 */
public class UserLoginActivity extends Activity {
	
	private final String TAG = "UserLoginActivity";

	/**
	 * Shared with MyAsyncTask: it is shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;
	private MainApplication mainApp;
	private SharedPreferences sharedPreferences = null;

	Button btn_submit;
	Button btn_back;

	private EditText edit_username;
	private EditText edit_password;

	private VocApi mApi;
	/**
	 * The login response, kept so onPostExecute can show its message. It is set to null after an
	 * exception so that mReason is reported instead.
	 */
	private VocResponse auth;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 
		setContentView(R.layout.user_login);
		
		mainApp = (MainApplication) getApplication();
		mApi = mainApp.getApi();

		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	
	/**
	 * 关联UI内控件变量
	 */
	private void linkUiVar() {
		btn_submit = (Button) findViewById(R.id.toolbar_submit);
		btn_back = (Button) findViewById(R.id.toolbar_back);
		
		edit_username = (EditText) findViewById(R.id.user_login_username);
		edit_password = (EditText) findViewById(R.id.user_login_password);
	}
	
	
	/**
	 * 关联UI事件的监听器
	 */
	private void bindListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both branches finish the activity.
				if (Preferences.ISPAD)
					finish();
				else
					finish();
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				submit();
			}
		});
		
		// A second submit control in the layout that follows the same path as the toolbar button.
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		findViewById(R.id.goto_register).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getBaseContext(),UserRegisterActivity.class);
				if (Preferences.ISPAD) {
					startActivity(intent);
					finish();
				} else {
					startActivity(intent);
					finish();
				}
			}
		});
	}
	
	
	/**
	 * 将显示元素设为默认状态
	 */
	private void ensureUi() {

	}
	
	
	/**
	 * 提交数据
	 */
	private void submit() {
		String username = edit_username.getText().toString();
		String password = edit_password.getText().toString();
		
		// TextUtils.isEmpty already rejects a zero-length string. An empty field shows a toast and
		// returns before any task is started.
		if (TextUtils.isEmpty(username) || username.length() < 1) {
			NotificationsUtil.ToastMessage(getBaseContext(), "请输入用户名");
			return ;
		}
		
		if (TextUtils.isEmpty(password) || password.length() < 1) {
			NotificationsUtil.ToastMessage(getBaseContext(), "请输入密码");
			return ;
		}
		
		//有效性校验后提交数据
		new MyAsyncTask(0).execute();
	}
	
	
	/**
	 * AsyncTask异步类，执行实际的登录操作
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The exception caught in doInBackground. onPostExecute reads it only when auth is null or
		 * carries no message.
		 */
		private Exception mReason;
		private int mAction;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it, whatever the outcome.
			dialog = ProgressDialog.show(UserLoginActivity.this,
					getString(R.string.dialog_title),
					getString(R.string.dialog_message));
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				// The fields are read again on the background thread rather than taking the
				// strings validated in submit.
				String username = edit_username.getText().toString();
				String password = edit_password.getText().toString();
				
				auth = mApi.login(username, password, 1, UserLoginActivity.this);
				
				// The salt key and token parsed from the login response are stored in the
				// application before getUserinfo is called.
				VocUser u = (VocUser) auth.parseone(new VocUserParser());
				mainApp.setSaltKey(u.getSaltKey());
				mainApp.setAccessToken(u.getAccesstoken());
				
				VocUser user = mApi.getUserinfo(UserLoginActivity.this);
				if (Preferences.DEBUG) {
					Log.e("VocUser uid", user.getmUid());
				}
				// The uid is saved before the null check below, so a null user throws here and
				// ends in the catch with mReason set, which clears the token as the else branch does.
				sharedPreferences = getSharedPreferences("userid", Context.MODE_PRIVATE);
				sharedPreferences.edit().putString("uid", user.getmUid().toString()).commit();
				
				// Success requires a non-empty name. Otherwise the token and username are cleared
				// and auth gets a message for onPostExecute to show.
				if (user != null && !TextUtils.isEmpty(user.getName())) {
					mainApp.setUsername(user.getName());
				} else {
					mainApp.setAccessToken(null);
					mainApp.setUsername(null);
					
					auth.setMessage("登录发生错误");
					return false;
				}
				
				return true;
			} catch (Exception e) {
				// Any failure in login, parsing, the user lookup or the preference write reaches
				// this point.
				mReason = e;
				mainApp.setAccessToken(null);
				auth = null;
			}
			// Reached only after an exception; auth was cleared, so mReason is shown and not the
			// message of an earlier response.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// There are three outcomes: true gives a success toast and closes the screen; false
			// with an auth message shows "登录失败:" followed by that message; anything else reports
			// mReason.
			if (result) {
				NotificationsUtil.ToastMessage(getBaseContext(), "登录成功");
				
				// On a pad the detail view is popped and a "logout" broadcast is sent. Otherwise
				// the activity finishes.
				if (Preferences.ISPAD) {
					mainApp.PopDetailView(TAG);
					sendBroadcast(new Intent("logout"));
				}
				else
					finish();
				
			} else if (auth != null && !TextUtils.isEmpty(auth.getMessage())) {
				NotificationsUtil.ToastMessage(getBaseContext(), "登录失败:"+ auth.getMessage());
			} else {
				NotificationsUtil.ToastReasonForFailure(getBaseContext(), mReason);
			}
			// Dismissal is attempted in every outcome, and any exception it throws is ignored.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
