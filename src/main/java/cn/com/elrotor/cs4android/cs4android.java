/*
 * Main screen: it hosts five tabs, reports lifecycle events to an analytics service and checks for
 * an app update. onCreate sets up analytics and the tabs, then registers as an observer of
 * AutoUpdateApk and starts a check. When the updater reports a new version, update() wraps its
 * UpdateInfo in a message for the handler. The handler then shows a dialog whose confirm button
 * opens the downloaded package with the system installer. onStart and onStop pass through to the
 * analytics instance.
 */
package cn.com.elrotor.cs4android;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;

import cn.com.elrotor.countly.VocCountly;
import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.TableOperate;
import cn.com.elrotor.update.AutoUpdateApk;
import cn.com.elrotor.update.UpdateInfo;

import java.util.Observable;
import java.util.Observer;

public class cs4android extends TabActivity implements OnTabChangeListener,
		Observer {
	final private String TAG = "bbs4android";
	private MainApplication application;
	RelativeLayout TabTitleBar;
	TabHost uTabHost;
	int cont1;
	ConnectivityManager connectivityManager = null;
	NetworkInfo activeNetInfo = null;
	String requestOpen = null;
	String requestClose = null;
	int num1 = 1;
	private AutoUpdateApk autoUpdate;
	/**
	 * Message code between update() and the handler; no other code is handled.
	 */
	private static final int UPDATE_CLIENT_MSG = 0x8000;
	/**
	 * Kept in a field so the confirm button opens the URI of the latest dialog.
	 */
	private Uri installUri = null;

	/**
	 * Built while the activity is constructed, so messages run on that thread's looper, where
	 * dialogs can be shown.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_CLIENT_MSG:
				// An arriving update sets first-run to true, and choosing cancel in the dialog
				// sets it back to false.
				application.setFirstRun(true);
				UpdateInfo updateInfo = (UpdateInfo) msg.obj;
				showUpdataDialog(updateInfo.getVersionName(),
						Uri.parse("file://" + updateInfo.getFilePath()));
				break;
			default:
				break;

			}

		}

	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		VocCountly.sharedInstance().init(this, "http://stats.portal.example:8081/mobile/","YOUR_APP_KEY");
		 VocCountly.sharedInstance().setDebug(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		TabTitleBar = (RelativeLayout) findViewById(R.id.tab_title_bar);
		
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read once here; it is null when there is no active network.
		activeNetInfo = connectivityManager.getActiveNetworkInfo();
		initTabHost();
		ensureUi();
		bindListener();
		// Assigned before the update check starts, so the handler and the dialog always find it
		// set.
		application = (MainApplication) getApplication();
		autoUpdate = new AutoUpdateApk(getApplicationContext());
		autoUpdate.addObserver(this);
		// Updates are allowed over mobile data too, then a check starts at once instead of
		// waiting.
		AutoUpdateApk.enableMobileUpdates();
		autoUpdate.checkUpdatesManually();

	}
	@Override
	public void onStart(){
		Log.e(TAG, "onStart()");
		super.onStart();
		VocCountly.sharedInstance().onStart();
	}
	@Override
	protected void onStop() {

	    if (Preferences.DEBUG) {
	        Log.e("cs4android onStop", "onStop");
	    }
	    VocCountly.sharedInstance().onStop();
		super.onStop();

	}
	@Override
	protected void onRestart() {

	    if (Preferences.DEBUG) {
	        Log.e("cs4android onRestart", "onRestart");
	    }

		super.onRestart();
	}
	@Override
	protected void onDestroy() {

	    if (Preferences.DEBUG) {
	        Log.e("cs4android onDestroy", "onDestroy");
	    }

		super.onDestroy();
	}


	private void ensureUi() {

	}

	private void bindListener() {


	}

	/**
	 * Runs once; a second call throws. Tabs are added in the order index, bbs, activity, groupon
	 * and account, each with an id equal to its label and an activity behind it. Build.VERSION.SDK
	 * is a string, so it is parsed before comparing with DONUT.
	 */
	private void initTabHost() {
		if (uTabHost != null)
			throw new IllegalStateException(
					"Trying to intialize already initializd TabHost");
		uTabHost = getTabHost();
		uTabHost.setOnTabChangedListener(this);
		TableOperate.addTab(uTabHost, "index",
				R.drawable.tab_selector_index, "index", new Intent(this,
						TabIndexActivity.class));
		TableOperate.addTab(uTabHost, "bbs", R.drawable.tab_selector_bbs, "bbs",
				new Intent(this, TabBbsActivity.class));
		TableOperate.addTab(uTabHost, "activity",
				R.drawable.tab_selector_huodong, "activity", new Intent(this,
						TabHuodongActivity.class));
		TableOperate.addTab(uTabHost, "groupon",
				R.drawable.tab_selector_tuangou, "groupon", new Intent(this,
						TabTuangouActivity.class));
		TableOperate.addTab(uTabHost, "account",
				R.drawable.tab_selector_account, "account", new Intent(this,
						TabPersonActivity.class));
		
		// On very old platforms, clear the padding of the tab content.
		if (new Integer(android.os.Build.VERSION.SDK) < Build.VERSION_CODES.DONUT) {
			FrameLayout flTabContent = (FrameLayout) findViewById(android.R.id.tabcontent);
			flTabContent.setPadding(0, 0, 0, 0);
		}
	}


	@Override
	public void onTabChanged(String tabId) {

	}
	private void showUpdataDialog(String version,Uri uri) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		installUri = uri;
		builer.setTitle("版本升级");
		builer.setMessage(version + "发布了，赶紧升级哟！");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The package archive MIME type routes the file to the system installer.
				intent.setDataAndType(installUri,"application/vnd.android.package-archive");
				startActivity(intent);
			}

		});
		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				application.setFirstRun(false);
			}

		});
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	@Override
	public void update(Observable observable, Object data) {
		// Only the "autoupdate_got_update" notice, in any letter case, acts; null data fails
		// equalsIgnoreCase and is ignored, while data that is not a String throws on the cast.
		Log.i("AutoUpdateApkActivity", "Data: " + data);

		if ("autoupdate_got_update"
				.equalsIgnoreCase((String) data)) {

			Message msg = new Message();
			msg.what = UPDATE_CLIENT_MSG;
			// 将服务器获取的UpdateInfo对象作为消息的obj数据部分传递给handler
			msg.obj = ((AutoUpdateApk) observable).getUpdateInfo();
			// The dialog is built by the handler, on its thread, not inside this callback.
			handler.sendMessage(msg);
		}

	}
}
