/*
 * Signs up a new account: it checks the username, password and email on the device, then registers
 * them with the API on a background task. onCreate finds the views and wires the listeners. The
 * agreement box turns both submit controls on and off, and either control runs submit(). On
 * success the returned token and the username are stored on the application object and the screen
 * closes. Otherwise a toast shows the server's message or the caught exception.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.NotificationsUtil;
import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.StringFormatters;

import java.io.UnsupportedEncodingException;

public class UserRegisterActivity extends Activity{
	final private String TAG="UserRegisterActivity";
	private MainApplication mainApp;
	Button btn_back,btn_submit;
	private EditText edit_username,edit_password,edit_email;
	private ProgressDialog dialog;
	private VocApi mApi;
	/**
	 * Set by the background task and read in onPostExecute to choose between the server's message
	 * and the caught exception.
	 */
	private VocResponse auth;
	private CheckBox ckAgree;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_register);
		mainApp = (MainApplication)getApplication();
		mApi = mainApp.getApi();
	    
		linkUiVar();
		bindListener();
		ensureUi();
	}

	private void linkUiVar(){
		edit_username = (EditText) findViewById(R.id.user_register_username);
		edit_password = (EditText) findViewById(R.id.user_register_password);
		edit_email = (EditText) findViewById(R.id.user_register_email);
		
		btn_submit = (Button)findViewById(R.id.toolbar_submit);
		btn_back = (Button)findViewById(R.id.toolbar_back);
		
		ckAgree = (CheckBox) findViewById(R.id.user_register_agree); 
	}
	
	private void bindListener(){
		btn_back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (Preferences.ISPAD){
					finish();
				}else{
					finish();
				}
			}});
		btn_submit.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				submit();
			}});
		findViewById(R.id.register_submit).setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				submit();
			}});
		// Both submit controls follow the agreement box, so unchecking it blocks registration from
		// the toolbar button and the form button alike.
		ckAgree.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked){
					findViewById(R.id.register_submit).setEnabled(true);
					btn_submit.setEnabled(true);
				}else{
					findViewById(R.id.register_submit).setEnabled(false);
					btn_submit.setEnabled(false);
				}
			}

			});
	}
	
	private void ensureUi() {
		
	}
	private void submit(){
		
		String username=edit_username.getText().toString();
		String password=edit_password.getText().toString();
		String email=edit_email.getText().toString();
		try {
			// Length is counted in GB2312 bytes, so each Chinese character counts as two: "张三丰" is
			// 6 bytes and passes, "abc" is 3 and fails, and 17 or more bytes fail. Checks run
			// username, then password, then email, and only the first failure is toasted.
			if(!TextUtils.isEmpty(username) && username.getBytes("gb2312").length>=6 && username.getBytes("gb2312").length<=16){
				// Password length is counted in characters, with a minimum of 6 and no upper limit
				// here.
				if (!TextUtils.isEmpty(password) && password.length()>=6) {
					if (!TextUtils.isEmpty(email) && StringFormatters.validEmail(email)) {
						new MyAsyncTask(0).execute();
					} else {
						NotificationsUtil.ToastMessage(getBaseContext(), "请输入合法的email");
					}
				} else {
					NotificationsUtil.ToastMessage(getBaseContext(), "由6个以上的字母、数字或符号组成，区分大小写");
				}
			}else{
				NotificationsUtil.ToastMessage(getBaseContext(), "用户名为汉字、数字、字母和下划线，长度为6-16个字符");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows a progress dialog, registers in the background, then reports the outcome and closes
	 * the dialog on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;
		public MyAsyncTask(int action) {
			mAction = action;
		}
		
		@Override
		protected void onPreExecute() {
			dialog=ProgressDialog.show(UserRegisterActivity.this,getString(R.string.dialog_title), getString(R.string.dialog_message));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				String username=edit_username.getText().toString();
				String password=edit_password.getText().toString();
				String email=edit_email.getText().toString();
				auth= mApi.register(username, password, email,UserRegisterActivity.this);
				// The token is saved only when the state code is positive and data is non-empty;
				// success depends on the code alone, so a positive code with empty data still
				// counts as success.
				if(auth.getStateCode()>0 && !TextUtils.isEmpty(auth.getData())){
					mainApp.setAccessToken(auth.getData());
					mainApp.setUsername(username);
				}
				return auth.getStateCode()>0;

			} catch (Exception e) {
				// Kept for onPostExecute, which falls back to it when there is no server message.
				mReason = e;
			}
			return false;
		}
		protected void onPostExecute(final Boolean sucsess) {
	
			if (sucsess) {
				NotificationsUtil.ToastMessage(getBaseContext(), "注册成功");
				// On a pad this view is popped from the detail stack; the activity finishes here
				// only when the previous detail was the login screen, which is popped too.
				if(Preferences.ISPAD){
					String preClass = mainApp.getDetailPrevClassName("UserRegisterActivity");
					mainApp.PopDetailView("UserRegisterActivity");
					if(preClass!=null && preClass.equals("UserLoginActivity")){
						mainApp.PopDetailView("UserLoginActivity");
						finish();
					}
				}else{
					finish();
				}
				
			} else {
				if(auth!=null && !TextUtils.isEmpty(auth.getMessage())){
					NotificationsUtil.ToastMessage(getBaseContext(), "注册失败:"+auth.getMessage());
				}
				else{
					NotificationsUtil.ToastReasonForFailure(getBaseContext(),mReason);
				}
			}
			// Any exception from dismissing the dialog is ignored, so the result handling above is
			// not undone.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}

		}
	}
}
