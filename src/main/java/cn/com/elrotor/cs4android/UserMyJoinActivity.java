/*
 * Shows joined items in two tabs, with the activity tab opened first by ensureUi after the views
 * and listeners are set up. Switching tabs goes through setBtnDisable and setViewShow. Each tab's
 * TopicListView is created on the first show and reused after that. Back pops the detail view on a
 * pad and finishes the activity otherwise.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

/**
 *	User My Join Activity
 *	Two tabs of joined items; same one-visible-list and one-disabled-button rules as the history
 *	screen.
 */
public class UserMyJoinActivity extends ActivityGroup {
	
	private final String TAG = "UserMyJoinActivity";
	
	Context mContext;
	MainApplication mMAPP;
	
	private Button btn_huodong;
	private Button btn_tuangou;
	Button btn_back;

	/**
	 * The visible list and the disabled tab button, both null until ensureUi opens the first tab.
	 */
	private View listview_Show;
	private Button btn_Disable;
	
	CListView_PullToRefresh mJinTuangou_listview;
	CListView_PullToRefresh mJinHuodong_listview;
	
	private TopicListView jin_tuangou;
	private TopicListView jin_huodong;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_myjoin);
		
		mContext = this;
		mMAPP = (MainApplication) getApplication();

		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	
	/**
	 * 关联UI内控件变量
	 */
	private void linkUiVar() {
		
		mJinTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.Jin_Tuangou_listview);
		mJinHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.Jin_Huodong_listview);
		
		btn_huodong = (Button) findViewById(R.id.tab_join_btn_huodong);
		btn_tuangou = (Button) findViewById(R.id.tab_join_btn_tuangou);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}
	
	
	/**
	 * 关联UI事件的监听器
	 */
	private void bindListener() {
		
		btn_huodong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showHuodong();
			}
		});
		
		btn_tuangou.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showTuangou();
			}
		});
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Preferences.ISPAD)
					mMAPP.PopDetailView(TAG);
				else
					finish();
			}
		});
	}
	
	
	/**
	 * 将显示元素设为默认状态
	 */
	private void ensureUi() {
		
		// Both lists start hidden, because setViewShow only hides the previously shown list.
		mJinTuangou_listview.setVisibility(View.GONE);
		mJinHuodong_listview.setVisibility(View.GONE);
		
		showHuodong();
	}
	
	
	/**
	 * 显示活动信息
	 */
	private void showHuodong() {
		
		setBtnDisable(btn_huodong);
		setViewShow(mJinHuodong_listview);
		
		// Created once, so revisiting the tab keeps the existing list object.
		if (jin_huodong == null) {
			jin_huodong = new TopicListView(mJinHuodong_listview, UserMyJoinActivity.this, 12, 0);
		}
	}
	
	
	/**
	 * 显示团购信息
	 */
	private void showTuangou() {
		
		setBtnDisable(btn_tuangou);
		setViewShow(mJinTuangou_listview);
		
		if (jin_tuangou == null) {
			// Both tabs use TopicListView and differ only in the list view and the third argument,
			// 12 for activities and 13 here.
			jin_tuangou = new TopicListView(mJinTuangou_listview, UserMyJoinActivity.this, 13, 0);
		}
	}
	
	
	/**
	 * 设置按钮失效
	 */
	private void setBtnDisable(Button toDisable) {
		// Restores the previous tab button to black text with a white shadow and enabled.
		if (btn_Disable != null) {
    		btn_Disable.setTextColor(Color.rgb(0, 0, 0));
    		btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(255, 255, 255));
    		btn_Disable.setEnabled(true);
    	}
    	
    	// The chosen button gets white text, a black shadow and is disabled until another tab is
    	// picked.
    	btn_Disable = toDisable;
    	btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}
	
	
	/**
	 * 设置显示的列表
	 */
	private void setViewShow(View toShow) {
		// For example, with activities shown and group-buy tapped, the activity list goes GONE and
		// the group-buy list becomes VISIBLE.
		if (listview_Show != null) {
			listview_Show.setVisibility(View.GONE);
		}
		
		listview_Show = toShow;
		listview_Show.setVisibility(View.VISIBLE);
	}
	

}
