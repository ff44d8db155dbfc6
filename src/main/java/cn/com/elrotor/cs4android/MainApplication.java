package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.utils.NullDiskCache;
import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.RemoteResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class MainApplication extends Application {
	private final String TAG = "Application";
	private final boolean DEBUG = Preferences.DEBUG;

	private RemoteResourceManager mRemoteResourceManager;

	// media mounted / unmounted listener
	private MediaCardStateBroadcastReceiver mMediaCardStateBroadcastReceiver;
	// preferences
	private SharedPreferences mPrefs;
	private boolean cache;
	
	// api
	private VocApi mApi;

	// httpOauth
	public CommonsHttpOAuthConsumer httpOauthConsumer = null;
	public OAuthProvider httpOauthprovider = null;
	
	// View Control
	FrameLayout mDetailView_Layout;
	LocalActivityManager mLocalActivityManager;
	private Context baseContext;
	int orientation;
	private String detailTag; 
	
	private Intent detailIntent;
	
	private ArrayList mDetailClassNameList;

	// device id built from IMEI, SIM serial and Android ID
	private String getDeviceUUID() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		// Requires the phone-state permission; the resulting id changes when the SIM card changes,
		// because the SIM serial is part of it.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// Each part is prefixed with "" so a null from the telephony or settings call becomes the
		// text "null" and hashCode never throws. The most significant half is the Android ID hash;
		// the least significant half packs the device hash into the upper 32 bits and the SIM hash
		// into the lower 32.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
		
		return deviceUuid.toString();
	}

	private void setIntialPreferences() {
	}

	public VocApi getApi() {
		return mApi;
	}
	
	public RemoteResourceManager getRemoteResourceManager() {
		return mRemoteResourceManager;
	}
	
	public void clearCache() {
		mRemoteResourceManager.clear();
	}

	
	public File getDirectory() {
		return mRemoteResourceManager.getDirectory();
	}
	
	/**
	 * Attempts to construct the remote resource manager on the external
	 * cache directory and enables caching. Falls back to a memory-only
	 * manager when external storage is unavailable.
	 */
	private void loadResourceManagers() {
		try {
			// throws IllegalStateException if expected external storage
			// isn't available
			if (DEBUG)
				Log.d(TAG, "Attempting to load RemoteResourceManager(cache)");
			
			// If this succeeds, caching stays on; any IllegalStateException instead leaves a
			// memory-only manager with caching off, so mRemoteResourceManager is never left null.
			mRemoteResourceManager = new RemoteResourceManager("cache");
			setCache(true); // enable local caching
		} catch (IllegalStateException e) {
			// missing external storage, null disk cache(memory only)
			mRemoteResourceManager = new RemoteResourceManager(
					new NullDiskCache());
			// disable local caching
			setCache(false);
		}
	}
	private void initLocalResources() {
		// get current app version name
		PackageManager pm = getPackageManager();
		String packageName = getPackageName();
		int flags = PackageManager.GET_PERMISSIONS;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(packageName, flags);
			Preferences.VERSION = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Begins fetching API, preferences and views details.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		if (DEBUG)
			Log.e(TAG, "start application");

		// preferences
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);

		// uuid
		Preferences.DEVICE_UUID = getDeviceUUID();

		// Runs after the preferences are loaded, because it reads the stored token and salt key
		// from mPrefs.
		loadApi();

		// remote resources
		loadResourceManagers();

		// listen for changes to the "external" portion of the storage;
		mMediaCardStateBroadcastReceiver = new MediaCardStateBroadcastReceiver();
		// Registered once here and unregistered in onTerminate; the receiver swaps
		// mRemoteResourceManager whenever the external storage is mounted or unmounted.
		mMediaCardStateBroadcastReceiver.register();

		// check if this is our MainApplication's first run
		if (getFirstRun()) {
			// . . . and perform any initial configuration
			setIntialPreferences();
		}

		// local resources
		initLocalResources();
	}
	
	@Override
	public void onTerminate() {
		mMediaCardStateBroadcastReceiver.unregister();
		super.onTerminate();
	}
	
	/**
	 * Checks {@link SharedPreferences} for the "firstrun" value. The default
	 * when unavailable is true.
	 */
	public boolean getFirstRun() {
		return mPrefs.getBoolean("firstrun", true);
	}

	public void setFirstRun(boolean value) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("firstrun", value);
		editor.commit();
	}

	public void setRunned() {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putBoolean("firstrun", false);
		editor.commit();
	}


	/**
	 * Creates the api instance and sets any available preferences.
	 */
	private void loadApi() {
		mApi = new VocApi();
		String accesstoken = this.getPreference("accesstoken");
		
		String saltkey = getSaltkey();
		// The token is only applied when one is stored; the salt key may still be null at this
		// point.
		if (!TextUtils.isEmpty(accesstoken)) {
			mApi.setAccessToken(accesstoken,saltkey);
		}
		
	}
	
	private String getSaltkey() {
		return getPreference("saltkey");
	}

	/**
	 * Changes the api access token and stores it in the application's
	 * {@link SharedPreferences}.
	 * 
	 * @param accessToken
	 */
	public void setAccessToken(String accessToken) {
		if(TextUtils.isEmpty(accessToken)){
			setPreference("accesstoken", null);
			this.getApi().setAccessToken(null,null);
		}else{
			setPreference("accesstoken", accessToken);			
			// The salt key is read back from preferences, so setSaltKey must be called before this
			// for the new pair to match.
			this.getApi().setAccessToken(accessToken,getSaltkey());
		}
	}
	
public void setSaltKey(String saltkey) {
		if(TextUtils.isEmpty(saltkey))
			setPreference("saltkey", null);
		else
			setPreference("saltkey", saltkey);			
	}
	
	public void setUsername(String username){
		if(TextUtils.isEmpty(username)){
			setPreference("userid", null);
		}else{
			setPreference("userid", username);			
		}
		
	}
	
	public String getUsername(){
		return getPreference("userid");
	}
	
	/**
	 * An empty or null value removes the key rather than storing "", so getPreference returns null
	 * for both cases.
	 */
	public void setPreference(String PrefId,String value){
		if(TextUtils.isEmpty(value)){
			mPrefs.edit().remove(PrefId).commit();
		}else{
			mPrefs.edit().putString(PrefId, value).commit();
		}
		
	}
	
	public String getPreference(String PrefId){
		String v = mPrefs.getString(PrefId, null);
		// Empty strings are treated as missing, so callers only ever see null or non-empty text.
		return TextUtils.isEmpty(v) ? null : v;
	}
	
	public void setCache(boolean cache) {
		this.cache = cache;
	}
	
	public boolean isCache() {
		return this.cache;
	}
	
	private Context AlertContext;

	/**
	 * Returns true when logged in. Otherwise it shows a dialog offering login, register or cancel,
	 * and returns false at once without waiting for the user's choice.
	 */
	public boolean isLoginWithAlert(final Context context){
		// The context is kept in a field so the button handlers can start activities from it; it
		// must be an activity context for the dialog to show.
		AlertContext = context;
		boolean re = true;
		if(!mApi.loggedin()){
			final String alertTitle = "无法进行当前操作";
			final String alertMessage = "账号未登陆，请登陆账号或免费注册！";
			final String alertBotton = "登陆";
			final String alertBotton2 = "注册";
			final String alertBotton3 = "取消";
			final AlertDialog.Builder ad = new AlertDialog.Builder(AlertContext);
			ad.setTitle(alertTitle);
			ad.setMessage(alertMessage);
			ad.setPositiveButton(alertBotton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					Intent intent = new Intent();
					intent.setClass(AlertContext, UserLoginActivity.class);
					
					AlertContext.startActivity(intent);					
				}
			});
			
			ad.setNeutralButton(alertBotton2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					Intent intent = new Intent();
					intent.setClass(AlertContext, UserRegisterActivity.class);
					
					AlertContext.startActivity(intent);					
				}
			});
			
			ad.setNegativeButton(alertBotton3, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});
			ad.create().show();					
			re = false;
		}
		return re;
	}
	
public boolean loggedin(){
		
		return mApi.loggedin();
		
	}
	
	// 获取、设置新浪微博登录token和secret
	public void setSinaAccessToken(String value) {
		setPreference("sina_access_token", value);
	}
	public void setSinaAccessSecret(String value) {
		setPreference("sina_access_secret", value);
	}
	
	public String getSinaAccessToken(){
		return getPreference("sina_access_token");
	}
	public String getSinaAccessSecret(){
		return getPreference("sina_access_secret");
	}
	
	public void SetView(FrameLayout m_detailView_layout,LocalActivityManager manage,Context context) {
		mDetailView_Layout =m_detailView_layout;
		mLocalActivityManager = manage;
		baseContext = context;
	}

	private int addDetailClassNameList(String lClassName) {
		if(mDetailClassNameList==null){
			mDetailClassNameList = new ArrayList();
		}
		mDetailClassNameList.remove(lClassName);
		mDetailClassNameList.add(lClassName);
		return mDetailClassNameList.size();
	}

	public String getDetailPrevClassName(String className) {

		String prevClassName ="";
		if(mDetailClassNameList==null){
			mDetailClassNameList = new ArrayList();
		}
		int index=mDetailClassNameList.indexOf(className); 
		// Index 0 has no predecessor, and -1 means the name is not in the list; both return null.
		if(index>0){
			prevClassName = mDetailClassNameList.get(index-1).toString();
		}else{
			prevClassName=null;
		}
		return prevClassName;
	}

	
	
	private String removeDetailClassNameList(String className) {

		String prevClassName ="";
		if(mDetailClassNameList==null){
			mDetailClassNameList = new ArrayList();
		}
		int index=mDetailClassNameList.indexOf(className); 
		// After removal, index-1 still points to the entry that came before the removed one; for
		// example removing "B" from [A,B,C] returns "A".
		if(index>-1){
			mDetailClassNameList.remove(index);
			// the first entry has no previous one
			prevClassName = index>0 ? mDetailClassNameList.get(index-1).toString() : null;
		}else{
			prevClassName=null;
		}
		return prevClassName;
	}

	
	public void PushDetailView(String ClassName) {
		PushDetailView(ClassName,null);
	}
	
	public void PushDetailView(String ClassName,Intent lIntent) {
		// Does nothing until SetView has supplied the layout, manager and context.
		if(ClassName!=null&&baseContext != null && mDetailView_Layout!=null&&mLocalActivityManager!=null){
			mLocalActivityManager.getActivity(ClassName);
			// A name already present moves to the end, so each screen is listed once, in the order
			// last shown.
			addDetailClassNameList(ClassName);
			setDetailTag(ClassName);
			if(lIntent==null){
				lIntent=new Intent();
				// Without an explicit intent the class name is resolved inside this package.
				lIntent.setClassName(baseContext, "cn.com.elrotor.cs4android."+ClassName);
			}else{
				// When a caller passes its own intent and the activity already exists, all
				// embedded activities are dropped so the new intent starts a fresh instance.
				Activity act = mLocalActivityManager.getActivity(ClassName);
				if(act!=null)
				{
					mDetailView_Layout.removeAllViews();	
					  mLocalActivityManager.removeAllActivities();
				}
			}
			setDetailIntent(lIntent);
			Window lw = mLocalActivityManager.startActivity(ClassName, lIntent);
			if(lw!=null){
				View lwd = lw.getDecorView();
				if(lwd!=null){
					mDetailView_Layout.removeAllViews();	
					// Only the newly started activity's decor view stays in the layout.
					mDetailView_Layout.addView(lwd,0);
				}
			}
		}
	}
	
	public void PopDetailView(String ClassName) {
		// Requires SetView to have run; otherwise mLocalActivityManager is null and this throws.
		Activity act = mLocalActivityManager.getActivity(ClassName);
		if(act!=null)
		{//如果界面存在销毁当前看到界面，当前界面为第一个
			int index=mDetailClassNameList.indexOf(ClassName); 
			if(index!=-1){
				String prevClassName = removeDetailClassNameList(ClassName);
				if(prevClassName!=null){
					// Re-shows the previous screen; its name moves to the end of the list.
					PushDetailView(prevClassName);
				}
			}
		}
	}

	
	//
	// What the below class does is monitor for media removal. Before we
	// actually lose access to the external storage we want to shutdown any
	// managers pointed to such and clear their memory caches. Likewise, if the
	// external media is valid again we need to fetch new remote resource
	// managers for writing to the external drive.
	//
	private class MediaCardStateBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DEBUG)
				Log.d(TAG, "Media state changed, reloading resource managers:" + intent.getAction());
			
			// On unmount the old manager is shut down before a memory-only one replaces it; on
			// mount a new disk-backed manager is built.
			if (Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
				getRemoteResourceManager().shutdown();
				loadResourceManagers();
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
				loadResourceManagers();
			}
		}

		public void register() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media broadcasts carry a file: data URI, so without this scheme the filter would
			// match none of them.
			intentFilter.addDataScheme("file");
			registerReceiver(this, intentFilter);
		}

		public void unregister() {
			unregisterReceiver(this);
		}
	}
	
	public Intent getDetailIntent() {
		return detailIntent;
	}


	public void setDetailIntent(Intent detailIntent) {
		this.detailIntent = detailIntent;
	}
	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int lOrientation) {
		this.orientation = lOrientation;
		
	}
	
	public String getDetailTag() {
		return detailTag;
	}

	public void setDetailTag(String lTag) {
		this.detailTag = lTag;
	}

}
