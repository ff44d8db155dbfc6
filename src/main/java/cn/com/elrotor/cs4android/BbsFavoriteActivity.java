/*
 * Favourites screen with two tabs, favourite forums in a plain list and favourite topics in a
 * pull-to-refresh list. The two toolbar buttons switch tabs. The active tab's button is disabled
 * and the other list is set to GONE. Each list helper is created the first time its tab is shown
 * and then kept, so switching back reuses it. The forums tab shows first.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.elrotor.cs.utils.ForumListView;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class BbsFavoriteActivity extends Activity {
	private final String TAG = "BbsFavoriteActivity";
	MainApplication mMAPP;
	ForumListView fav_flv;
	TopicListView fav_tlv;
	ListView mFavForum_listview ;
	CListView_PullToRefresh mFavTopic_listview ;

	Button btn_Favforum;
	Button btn_Favtopic;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_favorite);
		mMAPP = (MainApplication)this.getApplication();
		linkUiVar();
		bindListener();
		ensureUi();
	}
	private void linkUiVar(){
		mFavForum_listview = (ListView) findViewById(R.id.FavForum_listview);
		mFavTopic_listview = (CListView_PullToRefresh) findViewById(R.id.FavTopic_listview);
		btn_Favforum = (Button)findViewById(R.id.toolbar_favforum);
		btn_Favtopic = (Button)findViewById(R.id.toolbar_favtopic);
	}
	private void bindListener(){
		btn_Favforum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showFavForum();
			}
		});
		btn_Favtopic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showFavTopic();
			}
		});
	}
	private void ensureUi(){
		showFavForum();
	}
	private void showFavForum(){
		
		// Disabling the current tab's button makes a second tap on it impossible, so only the
		// other button can switch.
		btn_Favforum.setEnabled(false);
		btn_Favtopic.setEnabled(true);
		mFavForum_listview.setVisibility(View.VISIBLE);
		mFavTopic_listview.setVisibility(View.GONE);
		// The helper is created lazily on the first visit only. Later visits just toggle
		// visibility on the existing list.
		if(fav_flv==null){
			fav_flv = new ForumListView(mFavForum_listview,this,2);
		}
	}
	private void showFavTopic(){
		btn_Favforum.setEnabled(true);
		btn_Favtopic.setEnabled(false);
		mFavForum_listview.setVisibility(View.GONE);
		mFavTopic_listview.setVisibility(View.VISIBLE);
		// Like the forums helper, the topics helper is built on the first switch and reused
		// afterwards.
		if(fav_tlv==null){
			fav_tlv = new TopicListView(mFavTopic_listview,this,2,0);
		}
	}
}
