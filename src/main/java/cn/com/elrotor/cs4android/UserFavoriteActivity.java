/*
 * Shows the user's favorites in four tabs, each a button paired with its own list view, with one
 * list visible and one button disabled at a time. setBtnDisable and setViewShow remember the
 * current button and view in btn_Disable and listview_Show and restore the previous ones before
 * marking the new ones. Each show method creates its list helper only on first open, so switching
 * back keeps the helper already built. ensureUi hides all lists and opens the topic tab first.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;

import cn.com.elrotor.cs.utils.LifeListView;
import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class UserFavoriteActivity extends ActivityGroup{
	
	@SuppressWarnings("unused")
	private final String TAG = "UserFavoriteActivity";
	MainApplication mMAPP;
	Context mContext;
	
	Button btn_back;
	
	private Button btn_topic;
	private Button btn_huodong;
	private Button btn_tuangou;
	private Button btn_life; 
	
	CListView_PullToRefresh mFavTopic_listview;
	CListView_PullToRefresh mFavTuangou_listview;
	CListView_PullToRefresh mFavHuodong_listview;
	
	ListView mFavLife_listview;
	
	private TopicListView fav_topic;
	private LifeListView fav_life;
	private TopicListView fav_huodong;
	private TopicListView fav_tuangou;
	
	/**
	 * Both stay null until the first showTopic call from ensureUi.
	 */
	private Button btn_Disable;
	private View listview_Show;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_favorite);
		mContext = this;
		mMAPP = (MainApplication)this.getApplication();
		
		linkUiVar();
		bindListener();
		ensureUi();
	}

	private void linkUiVar() {

		mFavTopic_listview = (CListView_PullToRefresh)findViewById(R.id.Fav_Topic_listview);
		mFavTuangou_listview = (CListView_PullToRefresh)findViewById(R.id.Fav_Tuangou_listview);
		mFavHuodong_listview = (CListView_PullToRefresh)findViewById(R.id.Fav_Huodong_listview);
		mFavLife_listview = (ListView)findViewById(R.id.Fav_Life_listview);
		
		btn_topic = (Button)findViewById(R.id.tab_favorite_btn_topic);
		btn_huodong = (Button)findViewById(R.id.tab_favorite_btn_huodong);
		btn_tuangou = (Button)findViewById(R.id.tab_favorite_btn_tuangou);
		btn_life = (Button)findViewById(R.id.tab_favorite_btn_life);
		
		btn_back = (Button)findViewById(R.id.toolbar_back);
	}
	private void bindListener() {
		btn_topic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTopic();
			}
		});
		btn_huodong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showHuodong();
			}
		});
		btn_tuangou.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTuangou();
			}
		});
		btn_life.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLife();
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the account screen: pop the detail pane on tablets, otherwise
				// finish.
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView(TAG);
				} else {
					finish();
				}
			}
		});
	}
	/**
	 * All four are hidden here because setViewShow hides only the previously shown view; a list
	 * visible from the layout would otherwise stay on screen.
	 */
	private void ensureUi() {
		mFavTopic_listview.setVisibility(View.GONE);
		mFavTuangou_listview.setVisibility(View.GONE);
		mFavHuodong_listview.setVisibility(View.GONE);
		mFavLife_listview.setVisibility(View.GONE);
		showTopic();
	}
	private void showTopic() {
		setBtnDisable(btn_topic);
		setViewShow(mFavTopic_listview);
		// Created on first open only; a null check per tab keeps later switches from building a
		// second helper.
		if (fav_topic == null) {
			// Each tab has its own list type: topic 2, huodong 10, tuangou 11.
			fav_topic = new TopicListView(mFavTopic_listview,(Activity)mContext,2,0);
		}
	}
	private void showHuodong() {
		setBtnDisable(btn_huodong);
		setViewShow(mFavHuodong_listview);
		if (fav_huodong == null) {
			fav_huodong = new TopicListView(mFavHuodong_listview,(Activity)mContext,10,0);
		}
	}
	private void showTuangou() {
		setBtnDisable(btn_tuangou);
		setViewShow(mFavTuangou_listview);
		if (fav_tuangou == null) {
			fav_tuangou = new TopicListView(mFavTuangou_listview,(Activity)mContext,11,0);
		}
	}
	private void showLife() {
		setBtnDisable(btn_life);
		setViewShow(mFavLife_listview);
		if (fav_life == null) {
			// The life tab uses a different helper class, LifeListView, with its own argument
			// list.
			fav_life = new LifeListView(mFavLife_listview,(Activity)mContext,2);
		}
	}
	/**
	 * The current tab gets white text with a black shadow and is disabled, so clicking it again
	 * does nothing; the previous tab returns to black text with a white shadow.
	 */
	private void setBtnDisable(Button toDisable) {
		if (btn_Disable!=null) {
			btn_Disable.setTextColor(Color.rgb(0x00, 0x00, 0x00));
			btn_Disable.setShadowLayer(0.1f, 0.f, 1.f, Color.rgb(0xff, 0xff, 0xff));
			btn_Disable.setEnabled(true);
		}
		btn_Disable = toDisable;
		btn_Disable.setTextColor(Color.rgb(0xff, 0xff, 0xff));
		btn_Disable.setShadowLayer(0.1f, 0.f, 1.f, Color.rgb(0x00, 0x00, 0x00));
		btn_Disable.setEnabled(false);
	}
	/**
	 * Only the previously shown view is hidden, so this relies on ensureUi having hidden the rest.
	 */
	private void setViewShow(View toShow) {
		if (listview_Show!=null) {
			listview_Show.setVisibility(View.GONE);			
		}
		listview_Show = toShow;
		listview_Show.setVisibility(View.VISIBLE);
	}
}
