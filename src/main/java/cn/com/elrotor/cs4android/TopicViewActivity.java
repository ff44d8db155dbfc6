/*
 * Shows one forum thread's posts in a single list and lets the user switch between two views of
 * it, reply, toggle a full-screen layout and share the thread to Weibo. onCreate reads the thread
 * id from the intent, then looks up the views, wires the click listeners and runs ensureUi, which
 * sets the full-screen state and loads the all-posts view. onResume reloads the list and scrolls
 * it when the "reloadReply" preference is "1". The share button starts Weibo authorization. On
 * success, AuthDialogListener saves the token, fetches the thread once and opens ShareAct with a
 * status text.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocThread;
import cn.com.elrotor.cs.utils.LouListView;
import cn.com.elrotor.cs.utils.NotificationsUtil;
import cn.com.elrotor.cs.utils.Preferences;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

/**
 * 此类是 论坛话题界面
 * 
 */
public class TopicViewActivity extends Activity {
	private final String TAG = "TopicViewActivity";
	private SharedPreferences pre;
	/**
	 * Stays 0 when the intent carries no "intent_extra_tid" extra, and that 0 is still passed to
	 * the list and to the reply screen.
	 */
	private int mTid;
	private VocThread thread;
	Context baseContext;
	private boolean isRe;
	public MainApplication mApp;
	private SharedPreferences.Editor editor;
	private Weibo mWeibo;
	private VocApi mApi;

	Button btn_allItem;
	Button btn_lzItem;
	Button btn_favTopic;
	Button btn_shareTopic;
	Button btn_Disable;
	ListView listview_Show;
	LinearLayout segmentView;
	LouListView lz_llv;
	LouListView all_llv;
	boolean isFaved = false;
	ImageView imgFavstate;

	Button btn_reply;
	Button btn_back;

	ImageButton btn_fullScreen;
	boolean isAutoFullScreen = false;
	boolean isFullScreen = false;

	ListView mLzItems_listview;

	ListView mLouItems_listview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_view);

		if (getIntent().hasExtra("intent_extra_tid")) {
			mTid = getIntent().getIntExtra("intent_extra_tid", 0);

			Log.e("TopicViewActivity mtid", mTid + "");
		}
		baseContext = this;
		mApp = (MainApplication) this.getApplication();
		linkUiVar();
		bindListener();
		ensureUi();
		if(Preferences.DEBUG)Log.e("TopicViewActivity", "go");
		// mApi is read only in AuthDialogListener.onComplete, which can run only after a share
		// click, so assigning it after ensureUi is enough.
		mApi = ((MainApplication) getApplication()).getApi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		String reloadFlag = mApp.getPreference("reloadReply");
		// Clearing the flag afterwards means each "1" causes one reload and scroll, not one on
		// every resume.
		if("1".equals(reloadFlag)){
			showAllItem();
			mApp.setPreference("reloadReply", null);
			// Runs after showAllItem has switched the list back to type 0.
			all_llv.scrollBottom();
		}
	}

	private void linkUiVar() {

		btn_allItem = (Button) findViewById(R.id.topic_btn_all);
		btn_lzItem = (Button) findViewById(R.id.topic_btn_lz);
		btn_favTopic = (Button) findViewById(R.id.topic_btn_fav);
		btn_shareTopic = (Button) findViewById(R.id.topic_btn_share);
		mLouItems_listview = (ListView) findViewById(R.id.LouItems_listview);
		segmentView = (LinearLayout) findViewById(R.id.btn_Segment);
		imgFavstate = (ImageView) findViewById(R.id.topic_img_Favstate);

		btn_back = (Button) findViewById(R.id.toolbar_back);
		btn_reply = (Button) findViewById(R.id.toolbar_reply);
		btn_fullScreen = (ImageButton) findViewById(R.id.base_thread_view_fullScreen);
	}

	private void bindListener() {

		btn_allItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllItem();
			}
		});
		btn_lzItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				showLZItem();

			}
		});

		Log.e("bt", "btn_shareTopic.setOnClickListener");
		btn_shareTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Preferences.DEBUG)Log.e("TopicViewActivity 145", "share");
				// pre is assigned here and read in AuthDialogListener.onComplete, so that callback
				// depends on this click having run first.
				pre = TopicViewActivity.this.getSharedPreferences("setting",
						MODE_PRIVATE);
				mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY",
						"http://www.portal-site.example");
				mWeibo.authorize(TopicViewActivity.this,
						new AuthDialogListener());

			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicViewActivity.this.finish();

			}
		});
		btn_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mApp.isLoginWithAlert(baseContext)){
					Intent intent = new Intent();
					intent.setClass(baseContext, TopicPostEditActivity.class);
					intent.putExtra("intent_extra_tid", mTid);
					intent.putExtra("intent_extra_type", "isReplyTopic");
					baseContext.startActivity(intent);
				}
			}
		});
		btn_fullScreen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				toFullScreen();
			}
		});

	}

	private void ensureUi() {

		isFaved = true;
		if (isFaved) {
			imgFavstate.setImageResource(R.drawable.fav_state_on);
		} else {
			imgFavstate.setImageResource(R.drawable.fav_state_off);
		}

		String fullScreenFlag = mApp.getPreference("fullscreen");
		// Any non-empty "fullscreen" value turns auto full screen on; null or "" keeps the normal
		// layout.
		isAutoFullScreen = !TextUtils.isEmpty(fullScreenFlag);
		if(isAutoFullScreen){
			toFullScreen();
		}
		
		showAllItem();
	}
	
	// Toggles between the full-screen and the normal layout
	private void toFullScreen(){
		// The banners are looked up on each call. Example: starting with isFullScreen false, the
		// first call hides both banners, sets the 50 background and the unfull icon, and sets the
		// flag to true. The next call undoes all of this.
		RelativeLayout tips_banner = (RelativeLayout)findViewById(R.id.tips_banner); 
		LinearLayout sec_banner = (LinearLayout)findViewById(R.id.sec_banner); 
		LinearLayout bottom_banner = (LinearLayout)findViewById(R.id.bottom_banner); 
		if(isFullScreen){
			tips_banner.setVisibility(View.VISIBLE);
			sec_banner.setVisibility(View.VISIBLE);
			bottom_banner.setBackgroundResource(R.drawable.btm_bar_bg_tran75);
			btn_fullScreen.setImageResource(R.drawable.tool_bar_full);
			isFullScreen = false;
		}else{
			tips_banner.setVisibility(View.GONE);
			sec_banner.setVisibility(View.GONE);
			bottom_banner.setBackgroundResource(R.drawable.btm_bar_bg_tran50);
			btn_fullScreen.setImageResource(R.drawable.tool_bar_unfull);
			isFullScreen = true;
		}
	}

	private void showAllItem() {
		setBtnDisable(btn_allItem);
		// The LouListView is created on the first call only; later calls reuse it and change only
		// its type.
		if (all_llv == null) {
			all_llv = new LouListView(mLouItems_listview, this,
					0, mTid);
		} else {
			all_llv.updateType(0);
		}

	}

	private void showLZItem() {
		setBtnDisable(btn_lzItem);
		// A first-time creation here passes type 3, while switching an existing list passes
		// updateType(1).
		if (all_llv == null) {
			all_llv = new LouListView(mLouItems_listview, this,
					3, mTid);
		} else {
			all_llv.updateType(1);
		}

	}

	/**
	 * Restores the previously selected button to black text with a white shadow and re-enables it.
	 * It then styles the given button white with a black shadow and disables it, so only one
	 * segment looks selected and the selected one can't be pressed again. On the first call
	 * btn_Disable is null, so only the new button is styled.
	 */
	private void setBtnDisable(Button btn) {
		if (btn_Disable != null) {
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(.1F, 0F, 1F, Color.rgb(255, 255, 255));
			btn_Disable.setEnabled(true);
		}
		btn_Disable = btn;
		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(.1F, 0F, 1F, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}

	/**
	 * Receives the outcome of the Weibo authorization started by the share button; every outcome
	 * except onComplete only shows a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {

			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			Oauth2AccessToken accessToken = new Oauth2AccessToken(token,
					expires_in);
			Log.i("MainActivity", "expires_in" + expires_in);
			// Needs pre to have been set by the share click.
			editor = pre.edit();
			editor.putString("token", token);
			editor.putString("expires_in", expires_in);
			// The commit result is only logged; a failed write does not stop the share.
			boolean isSuccess = editor.commit();
			Log.i("loulistview", isSuccess + "");
			// The token is saved even when the session is not valid, but only a valid session goes
			// on to sharing.
			if (accessToken.isSessionValid()) {
				Toast.makeText(TopicViewActivity.this, "授权成功",
						Toast.LENGTH_LONG).show();
				// The thread is fetched once and cached in the field; if the fetch throws, its
				// reason is shown, and without a thread there is nothing to share.
				if (thread == null) {
					try {
						thread = (VocThread) mApi.getThread(mTid, TopicViewActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
						NotificationsUtil.ToastReasonForFailure(TopicViewActivity.this, e);
					}
				}
				if (thread == null) {
					return;
				}
				// Builds the trimmed subject followed directly by the thread URL. For example, tid
				// 42 gives ".../thread-42-1-1.html" and then the fixed tag text.
				StringBuilder status = new StringBuilder(thread.getSubject()
						.trim()).append(
						"http://bbs.forum-site.example/thread-").append(
						mTid).append("-1-1.html 更多精彩尽在#示例站# @示例站官博");
				Intent intent = new Intent(TopicViewActivity.this, ShareAct.class);
				intent.putExtra("status", status.toString());
				// ShareAct gets a fixed "nophoto" of false and an empty album path alongside the
				// status.
				intent.putExtra("nophoto", false);
				intent.putExtra("albumpath", "");
				TopicViewActivity.this.startActivity(intent);

				
			}

		}

		@Override
		public void onWeiboException(WeiboException e) {

			// Shows the exception message in a long toast; no token is stored on this path.
			Toast.makeText(TopicViewActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(TopicViewActivity.this,
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			// Cancelling only shows a toast; nothing is saved and no share screen opens.
			Toast.makeText(TopicViewActivity.this, "Auth cancel : ",
					Toast.LENGTH_LONG).show();
		}
	}

}
