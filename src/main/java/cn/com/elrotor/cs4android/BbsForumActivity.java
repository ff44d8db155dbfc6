/*
 * Shows a forum screen with two tabs, hot and all, each backed by its own list view, with only one
 * list visible at a time. onCreate links the views, binds the toolbar listeners, then hides the
 * soft keyboard and opens the hot tab, in that order, because the listeners and tab switches use
 * the views linked first. Each tab's ForumListView is built on first display and kept in a field,
 * so switching back reuses it. The post button opens a topic editor chosen by Preferences.ISPAD.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.cs.utils.ForumListView;
import cn.com.elrotor.cs.utils.Preferences;

public class BbsForumActivity extends Activity {

	private final String TAG = "BbsForumActivity";

	MainApplication mMAPP;
	/**
	 * Held so the anonymous listeners can pass this activity as the Context for their intents.
	 */
	Context baseContext;

	private Button btn_hotforum, btn_allforum;
	Button btn_post;
	private TextView txt_Keyword;
	private Button btn_Search;

	private ListView mHotForum_listview;
	private ListView mAllForum_listview;

	ForumListView hot_flv;
	ForumListView all_flv;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_forum);
		baseContext = this;

		mMAPP = (MainApplication) this.getApplication();

		linkUiVar();

		bindListener();

		ensureUi();
	}

	private void linkUiVar() {

		mHotForum_listview = (ListView) findViewById(R.id.HotForum_listview);

		mAllForum_listview = (ListView) findViewById(R.id.AllForum_listview);

		txt_Keyword = (TextView) findViewById(R.id.tab_forum_txt_keywords);
		btn_Search = (Button) findViewById(R.id.tab_forum_btn_Search);
		btn_hotforum = (Button) findViewById(R.id.toolbar_hotforum);
		btn_allforum = (Button) findViewById(R.id.toolbar_allforum);
		btn_post = (Button) findViewById(R.id.toolbar_post);

	}

	private void bindListener() {
		btn_hotforum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHotForum();
			}
		});

		btn_allforum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showAllForum();
			}
		});

		btn_Search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		btn_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();

				// Preferences.ISPAD picks the tablet or phone editor; both get the same extra
				// marking a new topic, and no forum id is attached here.
				if (Preferences.ISPAD) {
					intent.setClass(baseContext, TopicPostEditActivityPAD.class);
				} else {
					intent.setClass(baseContext, TopicPostEditActivity.class);
				}

				intent.putExtra("intent_extra_type", "isAddTopic");
				baseContext.startActivity(intent);
			}
		});
	}

	private void ensureUi() {

		// Hides any soft keyboard tied to the keyword field's window as the screen starts.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);

		showHotForum();
	}

	private void showHotForum() {
		// Disabling the current tab's button marks it as selected and ignores repeat taps; the
		// other tab's button is re-enabled.
		btn_hotforum.setEnabled(false);
		btn_allforum.setEnabled(true);
		mHotForum_listview.setVisibility(View.VISIBLE);
		mAllForum_listview.setVisibility(View.GONE);

		// Built only on first display, so later switches reuse the same ForumListView instead of
		// creating another for this ListView.
		if (hot_flv == null) {
			hot_flv = new ForumListView(mHotForum_listview, this, 1);
		}
	}

	private void showAllForum() {
		btn_hotforum.setEnabled(true);
		btn_allforum.setEnabled(false);
		mHotForum_listview.setVisibility(View.GONE);
		mAllForum_listview.setVisibility(View.VISIBLE);

		if (all_flv == null) {
			all_flv = new ForumListView(mAllForum_listview, this, 3);
		}
	}
}
