/*
 * Shows a history screen with four tab buttons, each bound to its own list, so that exactly one
 * list is visible and one button is disabled at a time. onCreate looks up the views, attaches the
 * click listeners, then ensureUi hides every list and opens the topic tab. Each show method passes
 * its button to setBtnDisable and its list to setViewShow, which track the current choice in
 * btn_Disable and listview_Show. The list helper object for a tab is created the first time that
 * tab is shown and kept afterwards. Back pops the detail view on a pad and finishes the activity
 * otherwise.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.elrotor.cs.utils.HuodongListView;
import cn.com.elrotor.cs.utils.LifeListView;
import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class UserHistoryActivity extends ActivityGroup {

	/**
	 * Passed to PopDetailView on a pad so the application knows which detail view to pop.
	 */
	private final String TAG = "UserHistoryActivity";
	
	Context mContext;
	MainApplication mMAPP;
	
	private Button btn_topic;
	private Button btn_tuangou;
	private Button btn_huodong;
	private Button btn_life;
	Button btn_back;

	/**
	 * The list currently visible, or null before the first setViewShow call.
	 */
	private View listview_Show;
	/**
	 * The button of the active tab, or null before the first setBtnDisable call.
	 */
	private Button btn_Disable;
	
	CListView_PullToRefresh mHsyTopic_listview;
	CListView_PullToRefresh mHsyTuangou_listview;
	CListView_PullToRefresh mHsyHuodong_listview;
	ListView mHsyLife_listview;
	
	/**
	 * Each helper stays null until its tab is first shown and is then reused.
	 */
	private TopicListView hsy_topic;
	private HuodongListView hsy_tuangou;
	private HuodongListView hsy_huodong;
	private LifeListView hsy_life;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_history);

		mContext = this;
		mMAPP = (MainApplication) getApplication();
		
		// linkUiVar must run first, because bindListener and ensureUi dereference the view fields
		// it fills and would throw a NullPointerException on nulls.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
	/**
	 * 关联UI内控件变量
	 */
	private void linkUiVar() {
		
		mHsyTopic_listview = (CListView_PullToRefresh) findViewById(R.id.Hsy_Topic_listview);
		mHsyTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.Hsy_Tuangou_listview);
		mHsyHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.Hsy_Huodong_listview);
		mHsyLife_listview = (ListView) findViewById(R.id.Hsy_Life_listview);
		
		btn_topic = (Button) findViewById(R.id.tab_history_btn_topic);
		btn_huodong = (Button) findViewById(R.id.tab_history_btn_huodong);
		btn_tuangou = (Button) findViewById(R.id.tab_history_btn_tuangou);
		btn_life = (Button) findViewById(R.id.tab_history_btn_life);
    	btn_back = (Button) findViewById(R.id.toolbar_back);
	}
	
	
	/**
	 * 关联UI事件的监听器
	 */
	private void bindListener() {
		
		btn_topic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showTopic();
			}
		});
		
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
		
		btn_life.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showLife();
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
		
		// All four lists start hidden, because setViewShow only hides the previously shown list,
		// and at this point there is none.
		mHsyTopic_listview.setVisibility(View.GONE);
		mHsyTuangou_listview.setVisibility(View.GONE);
		mHsyHuodong_listview.setVisibility(View.GONE);
		mHsyLife_listview.setVisibility(View.GONE);
		
		showTopic();
	}
	
	
	/**
	 * 显示话题信息
	 */
	private void showTopic() {
		
		setBtnDisable(btn_topic);
		setViewShow(mHsyTopic_listview);
		
		// Built only once, so tapping back to this tab only changes visibility and button state
		// and keeps the list object.
		if (hsy_topic ==  null) {
			hsy_topic = new TopicListView(mHsyTopic_listview, UserHistoryActivity.this, 4, 0);
		}
	}
	
	
	/**
	 * 显示活动信息
	 */
	private void showHuodong() {
		
		setBtnDisable(btn_huodong);
		setViewShow(mHsyHuodong_listview);

		if (hsy_huodong ==  null) {
			// The activity and group-buy tabs share the HuodongListView class and differ in the
			// third argument, 1 here and 2 for group-buy.
			hsy_huodong = new HuodongListView(mHsyHuodong_listview, UserHistoryActivity.this, 1, 4);
		}
	}
	
	
	/**
	 * 显示团购信息
	 */
	private void showTuangou() {
		
		setBtnDisable(btn_tuangou);
		setViewShow(mHsyTuangou_listview);
		
		if (hsy_tuangou ==  null) {
			hsy_tuangou = new HuodongListView(mHsyTuangou_listview, UserHistoryActivity.this, 2, 4);
		}
	}
	
	
	/**
	 * 显示生活信息
	 */
	private void showLife() {
		
		setBtnDisable(btn_life);
		setViewShow(mHsyLife_listview);
		
		if (hsy_life ==  null) {
			// This tab uses a plain ListView rather than the pull-to-refresh list, and
			// LifeListView takes one fewer argument.
			hsy_life = new LifeListView(mHsyLife_listview, UserHistoryActivity.this, 3);
		}
	}
	
	
	/**
	 * 设置按钮失效
	 */
	private void setBtnDisable(Button toDisable) {
		// Restores the previous tab button to black text with a white shadow and re-enables it.
		if (btn_Disable != null) {
    		btn_Disable.setTextColor(Color.rgb(0, 0, 0));
    		btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(255, 255, 255));
    		btn_Disable.setEnabled(true);
    	}
    	
    	// The new active button gets white text with a black shadow and is disabled, so tapping it
    	// again does not rerun its show method.
    	btn_Disable = toDisable;
    	btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}
	
	
	/**
	 * 设置显示的列表
	 */
	private void setViewShow(View toShow) {
		// For example, with topic shown and life tapped, the topic list goes GONE and the life
		// list becomes VISIBLE.
		if (listview_Show != null) {
			listview_Show.setVisibility(View.GONE);
		}
		
		listview_Show = toShow;
		listview_Show.setVisibility(View.VISIBLE);
	}

}
