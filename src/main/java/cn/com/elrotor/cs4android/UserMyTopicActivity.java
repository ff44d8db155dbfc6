/*
 * Shows the user's own topics in a single pull-to-refresh list, with no tabs. onCreate looks up
 * the list and back button, attaches the back listener, and builds the TopicListView in ensureUi.
 * Back pops the detail view on a pad and finishes the activity otherwise.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

/**
 *	我发起的话题类
 */
public class UserMyTopicActivity extends ActivityGroup {
	
	private final String TAG = "UserMyTopicActivity";
	
	Context mContext;
	MainApplication mMAPP;
	
	Button btn_back;
	
	private CListView_PullToRefresh mMyTopic_listview;
	
	private TopicListView my_tlv;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_mytopic);
		
		mContext = this;
		mMAPP = (MainApplication) getApplication();
		
		linkUiVar();
		bindListener();
		// ensureUi relies on linkUiVar having already filled mMyTopic_listview.
		ensureUi();
	}
	
	
	/**
	 * 关联UI内控件变量
	 */
	private void linkUiVar() {
		
		mMyTopic_listview = (CListView_PullToRefresh) findViewById(R.id.MyTopic_listview);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}
	
	
	/**
	 * 绑定事件监听器
	 */
	private void bindListener() {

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
		
		// Built once per onCreate with third argument 5. There is no lazy check here because only
		// one list exists.
		my_tlv = new TopicListView(mMyTopic_listview, UserMyTopicActivity.this, 5, 0);
	}

}
