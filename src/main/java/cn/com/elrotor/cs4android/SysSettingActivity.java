/*
 * Settings screen that shows four stored preferences (image display, fullscreen, font size,
 * history size), lets the user change them, and offers cache clearing and a reset to defaults.
 * onCreate first finds the views, then attaches listeners, then builds the spinner adapters and
 * loads the stored values into the controls through setSpins. After that, each toggle click or
 * spinner selection writes straight back through the application's setPreference. An empty stored
 * value means the default, and each key has its own polarity. "showimg" is on when empty and off
 * when "no". "fullscreen" is off when empty and on when "yes". Cache clearing runs in a background
 * task behind a progress dialog.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.ToggleButton;

import cn.com.elrotor.cs.utils.NotificationsUtil;
import cn.com.elrotor.cs.utils.Preferences;

public class SysSettingActivity extends ActivityGroup {
	private final String TAG = "SysSettingActivity";

	Context mContext;
	MainApplication mMAPP;

	RelativeLayout AutoImageLayout,AutoFullLayout,FontLayout,HistoryLayout,ClearCacheLayout,RestorLayout;
	ToggleButton AutoImageToggle,AutoFullToggle;
	Spinner FontSpinner,HistorySpinner;
	Button btn_back;
	private ProgressDialog dialog;
	/**
	 * Each array index is the value stored for the preference: position 0, 1 or 2 is saved as the
	 * string "0", "1" or "2".
	 */
	private final static String[] fontTypes = {"大号字体", "中号字体", "小号字体" };
	private final static String[] historyTypes = {"保存20条", "保存50条", "保存100条" };
	ArrayAdapter<String> fontAdapter, historyAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_setting);

		mContext = SysSettingActivity.this;
		mMAPP  = (MainApplication)getApplication();

		// The order matters. linkUiVar must fill the fields before either later step uses them.
		// Because listeners are attached before setSpins, the spinner listeners may also report
		// the initial selection and write it back.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	// 设定控件变量与UI上的控件绑定
	private void linkUiVar() {
		AutoImageLayout = (RelativeLayout) findViewById(R.id.sys_setting_AutoImageLayout); 	
		AutoFullLayout = (RelativeLayout) findViewById(R.id.sys_setting_AutoFullLayout); 
		FontLayout = (RelativeLayout) findViewById(R.id.sys_setting_FontLayout);
		HistoryLayout = (RelativeLayout) findViewById(R.id.sys_setting_HistoryLayout); 
		ClearCacheLayout = (RelativeLayout) findViewById(R.id.sys_setting_ClearCacheLayout); 
		RestorLayout = (RelativeLayout) findViewById(R.id.sys_setting_RestorLayout); 

		AutoImageToggle = (ToggleButton) findViewById(R.id.sys_setting_AutoImageToggle); 
		AutoFullToggle = (ToggleButton) findViewById(R.id.sys_setting_AutoFullToggle);

		FontSpinner = (Spinner) findViewById(R.id.sys_setting_FontSpinner);
		HistorySpinner = (Spinner) findViewById(R.id.sys_setting_HistorySpinner);		
		
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}
	// 绑定事件与事件处理
	private void bindListener() {
		// 点击布局即点击开关
		OnClickListener oclAutoImage = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same listener serves both the layout and the toggle; a toggle flips itself,
				// so only a layout tap flips it by hand before the state is read and saved.
				if (v != AutoImageToggle) AutoImageToggle.setChecked(!AutoImageToggle.isChecked());
				// Showing images is the default, so the checked state is stored as null rather
				// than a value. Only the unchecked state is stored, as "no", which setSpins reads
				// back as not checked.
				if(AutoImageToggle.isChecked()){
					mMAPP.setPreference("showimg", null);
				}else{
					mMAPP.setPreference("showimg", "no");
				}
			}
		};
		AutoImageLayout.setOnClickListener(oclAutoImage);
		AutoImageToggle.setOnClickListener(oclAutoImage);

		OnClickListener oclAutoFull = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (v != AutoFullToggle) AutoFullToggle.setChecked(!AutoFullToggle.isChecked());
				// The polarity here is the reverse of the image toggle: "yes" turns fullscreen on,
				// and null leaves it at the default of off.
				if(AutoFullToggle.isChecked()){
					mMAPP.setPreference("fullscreen","yes");
				}else{
					mMAPP.setPreference("fullscreen", null);
				}
			}
		};
		AutoFullLayout.setOnClickListener(oclAutoFull);
		AutoFullToggle.setOnClickListener(oclAutoFull);
		
		FontLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		});
		
		HistoryLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			}
		});
		
		FontSpinner.setOnItemSelectedListener(new FontListener());
		HistorySpinner.setOnItemSelectedListener(new HistoryListener());

		ClearCacheLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String title = "清除缓存", message = "将清除本地图片等缓存数据…"; 
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new task is built on every confirm because an AsyncTask instance can
						// be executed only once.
						new MyAsyncTask().execute();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
			
		});
	
		RestorLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String title = "恢复设置", message = "恢复所有设置到初始状态…"; 
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// All four keys are set to null and read back as defaults: images on,
						// fullscreen off, and both spinners on the middle item. setSpins then
						// re-reads them so the controls match without reopening the screen.
						mMAPP.setPreference("showimg", null);
						mMAPP.setPreference("fullscreen", null);
						mMAPP.setPreference("history", null);
						mMAPP.setPreference("font", null);
						setSpins();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// On a tablet layout this screen is shown as a detail view, so it is removed
				// through the application by its name instead of finishing the activity.
				if(Preferences.ISPAD){
					mMAPP.PopDetailView("SysSettingActivity");
				}else{
					finish();
				}
			}
		});
	}
	/*
	 * 必要的初始化
	 */
	private void ensureUi() {
		fontAdapter = new ArrayAdapter<String>(SysSettingActivity.this,
				R.layout.setting_spinner_text_style, fontTypes);
		fontAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		historyAdapter = new ArrayAdapter<String>(SysSettingActivity.this,
				R.layout.spinner_text_style, historyTypes);
		historyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		FontSpinner.setAdapter(fontAdapter);
		HistorySpinner.setAdapter(historyAdapter);
		
		setSpins();
	}
	
	/**
	 * Pushes stored preferences into the controls without going through the click listeners. For
	 * both spinners, null, empty or "1" selects index 1, "0" selects index 0, and any other
	 * string, such as "2", selects index 2.
	 */
	private void setSpins(){
		String showimg = mMAPP.getPreference("showimg");
		if(TextUtils.isEmpty(showimg)){
			AutoImageToggle.setChecked(true);
		}else{
			AutoImageToggle.setChecked(false);
		}
		
		String fullscreen = mMAPP.getPreference("fullscreen");
		if(TextUtils.isEmpty(fullscreen)){
			AutoFullToggle.setChecked(false);
		}else{
			AutoFullToggle.setChecked(true);
		}
		
		String history = mMAPP.getPreference("history");
		// Empty is checked first, so history.equalsIgnoreCase is never reached with a null value.
		if(TextUtils.isEmpty(history)||history.equalsIgnoreCase("1")){
			HistorySpinner.setSelection(1);
		}else{
			if(history.equalsIgnoreCase("0"))HistorySpinner.setSelection(0);
			else HistorySpinner.setSelection(2);
		}
		
		String font = mMAPP.getPreference("font");
		if(TextUtils.isEmpty(font)||font.equalsIgnoreCase("1")){
			FontSpinner.setSelection(1);
		}else{
			if(font.equalsIgnoreCase("0"))FontSpinner.setSelection(0);
			else FontSpinner.setSelection(2);
		}
	}
	
	/**
	 * Stores the chosen position as the matching string, the inverse of the mapping in setSpins. A
	 * position outside 0..2 writes nothing.
	 */
	private class HistoryListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch(position){
			case 0:
				mMAPP.setPreference("history", "0");
				break;
			case 1:
				mMAPP.setPreference("history", "1");
				break;
			case 2:
				mMAPP.setPreference("history", "2");
				break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Same scheme as HistoryListener, but for the "font" key.
	 */
	private class FontListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch(position){
			case 0:
				mMAPP.setPreference("font", "0");
				break;
			case 1:
				mMAPP.setPreference("font", "1");
				break;
			case 2:
				mMAPP.setPreference("font", "2");
				break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
	
	/**
	 * onPreExecute shows the progress dialog on the UI thread, and doInBackground clears the cache
	 * off it. onPostExecute then shows a success toast or the failure reason, and closes the
	 * dialog kept in the activity's dialog field.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(SysSettingActivity.this,
					getString(R.string.dialog_title),
					getString(R.string.dialog_message));
		}
		// 在后台程序中运行，只要这个函数中还有代码在运行，下面的onPostExecute函数就不会执行；
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mMAPP.clearCache();
				return true;
			} catch (Exception e) {
				// The exception is kept so onPostExecute, which runs only after this method
				// returns, can show why the clear failed.
				mReason = e;
				return false;
			}
		}
		// 在与用户有交互式操作的线程中运行；
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				NotificationsUtil.ToastMessage(getBaseContext(),"缓存己清除");
			} else {
				NotificationsUtil.ToastReasonForFailure(getBaseContext(), mReason);
			}
			// Any exception from dismissing is swallowed so a failed dismiss cannot crash this
			// callback after the result has been shown.
			try { 
				dialog.dismiss(); 
			} catch (Exception e) { } 
		}
	}
}
