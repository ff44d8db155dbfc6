/*
 * Forum tab with five buttons that switch a single visible area among hot topics, all forums,
 * favourite topics, browse history and search. Each show method marks its button as selected
 * through setBtnDisable and swaps the visible view through setViewShow. Those two helpers track
 * the current button and view in btn_Disable and listview_Show. A list helper is built the first
 * time its view is shown and reloaded on later visits. Favourites open only after the
 * application's login check passes. Pressing back twice within two seconds ends the process.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.cs.utils.ForumListView;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class TabBbsActivity extends Activity {
	private final String TAG = "TabBbsActivity";
	MainApplication mMAPP;

	private int n, number = 1;
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 makes the first press
	 * always show the hint.
	 */
	private long exitTime = 0;

	private Button btn_hottopic, btn_allforum, btn_favtopic, btn_hsytopic, btn_schtopic;
	private CListView_PullToRefresh mHotTopic_listview,mFavTopic_listview,mBrowseHistory_listview,mSchTopicList_listview;
	private ListView mAllForum_listview;
	private LinearLayout searchView;
	private TextView txt_Keyword;
	private Button btn_Disable,btn_Search;
	private View listview_Show;	
	
	private TopicListView hot_tlv,fav_tlv,hsy_tlv,sch_tlv;
	private ForumListView all_flv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_bbs);

		mMAPP = (MainApplication) getApplication(); // application

		linkUiVar();
		bindListener();
		ensureUi();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A press more than 2000 ms after the last hint shows the hint again and restarts the
			// window. For example, a press at t then t+1500 exits, but t then t+2500 shows the
			// hint twice.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0);
			}
			r = true;
		} else {
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}

	private void linkUiVar() {
		mHotTopic_listview = (CListView_PullToRefresh) findViewById(R.id.HotTopic_listview);
		mAllForum_listview = (ListView) findViewById(R.id.AllForum_listview);
		mFavTopic_listview = (CListView_PullToRefresh) findViewById(R.id.FavTopic_listview);
		mBrowseHistory_listview = (CListView_PullToRefresh) findViewById(R.id.BrowseHistory_listview);
		searchView = (LinearLayout) findViewById(R.id.SearchTopicList_listview);
		
		txt_Keyword = (TextView)  findViewById(R.id.bbs_txt_keywords);
		btn_Search = (Button)findViewById(R.id.bbs_btn_Search);
		mSchTopicList_listview = (CListView_PullToRefresh) findViewById(R.id.SchTopicList_listview);

		btn_hottopic = (Button) findViewById(R.id.tab_bbs_btn_hottopic);
		btn_allforum = (Button) findViewById(R.id.tab_bbs_btn_allforum);
		btn_favtopic = (Button) findViewById(R.id.tab_bbs_btn_favtopic);
		btn_hsytopic = (Button) findViewById(R.id.tab_bbs_btn_hsytopic);
		btn_schtopic = (Button) findViewById(R.id.tab_bbs_btn_schtopic);
		
	}

	private void bindListener() {
		btn_hottopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHotTopic();
			}
		});
		btn_allforum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAllForum();
			}
		});
		btn_favtopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If isLoginWithAlert returns false, the current tab and view stay unchanged.
				if(mMAPP.isLoginWithAlert(TabBbsActivity.this))showFavTopic();
			}
		});
		btn_hsytopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHsyTopic();
			}
		});
		btn_schtopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSchTopic();
			}
		});
		
		btn_Search.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				toSchTopic();
			}
		});
	}

	private void ensureUi() {
		// listview_Show is still null here, so setViewShow could not hide these views. They are
		// hidden directly, leaving only the hot list that showHotTopic makes visible.
		mAllForum_listview.setVisibility(View.GONE);
		mFavTopic_listview.setVisibility(View.GONE);
		mBrowseHistory_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		
		// 默认显示热门主题
		showHotTopic();
	}

	private void showHotTopic(){
		setBtnDisable(btn_hottopic);
		setViewShow(mHotTopic_listview);

		if(hot_tlv==null){
			// Built on first display; later visits to this tab call reload on the existing helper
			// instead of creating another.
			hot_tlv = new TopicListView(mHotTopic_listview,this,1,0);
		}else{
			hot_tlv.reload();
		}
	}

	private void showAllForum(){
		setBtnDisable(btn_allforum);
		setViewShow(mAllForum_listview);
		
		if(all_flv==null){
			all_flv = new ForumListView(mAllForum_listview,this,1);
		}else{
			all_flv.reload();
		}
	}
	
	private void showFavTopic(){
		setBtnDisable(btn_favtopic);
		setViewShow(mFavTopic_listview);
		
		if(fav_tlv==null){
			fav_tlv = new TopicListView(mFavTopic_listview,this,2,0);
		}else{
			fav_tlv.reload();
		}
	}
	
	private void showHsyTopic(){
		setBtnDisable(btn_hsytopic);
		setViewShow(mBrowseHistory_listview);
		
		if(hsy_tlv==null){
			hsy_tlv = new TopicListView(mBrowseHistory_listview,this,4,0);
		}else{
			hsy_tlv.reload();
		}
	}
	
	private void showSchTopic(){
		setBtnDisable(btn_schtopic);
		setViewShow(searchView);
		
		if(sch_tlv==null){
			// The first visit to the search tab only builds the helper and runs no search. Later
			// visits re-run the search with whatever keyword is in the box.
			sch_tlv = new TopicListView(mSchTopicList_listview,this,null,0);
		}else{
			toSchTopic();
		}
	}

	private void toSchTopic() {
		String keyword = txt_Keyword.getText().toString();
		// Nothing happens until the search helper exists and a keyword is entered. Otherwise the
		// soft keyboard is hidden before the search starts.
		if(sch_tlv!=null&&!TextUtils.isEmpty(keyword)){
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(),0);
			sch_tlv.search(keyword);
		}
	}//toSchTopic
	
	// 设置Button的选中效果
	private void setBtnDisable(Button toDisable){
		// Returns the previously selected button to its normal look (black text, white shadow,
		// enabled). The new button gets white text and a black shadow and is disabled, so tapping
		// the active tab again does nothing.
		if (btn_Disable != null) {
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(0.1f, 0.0f, 1.0f, Color.rgb(255, 255, 255));
			btn_Disable.setEnabled(true);
		}
		btn_Disable = toDisable;
		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0.0f, 1.0f, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}//setBtnDisable
	
	// 设置当前展示View
	private void setViewShow(View toShow){
		// Hiding the previous view before showing the new one keeps exactly one content view
		// visible after the first call.
		if (listview_Show != null) {
			listview_Show.setVisibility(View.GONE);
		}
		listview_Show = toShow;
		listview_Show.setVisibility(View.VISIBLE);
	}
}
