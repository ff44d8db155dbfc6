/*
 * Drives a tabbed screen where five buttons each switch the display to one container: three
 * GridViews, a pull-to-refresh list and a search panel. Each switch runs two steps. setBtnDisable
 * recolours and disables the pressed button and re-enables the one pressed before. setViewShow
 * hides the previously shown container and shows the new one. The helper object that fills each
 * container is built on the first visit, kept in a field and reused afterwards. Pressing back
 * twice within two seconds finishes the activity and ends the process.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.cs.utils.HuodongGridView;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class TabTuangouGridActivity extends Activity {
	MainApplication mMAPP;
	private final String TAG = "TabTuangouGridActivity";

	GridView mAllTuangou_gridview;
	GridView mHotTuangou_gridview;
	CListView_PullToRefresh mFavTuangou_listview;
	GridView mJinTuangou_gridview;
	CListView_PullToRefresh mSchTuangou_listview;
	private LinearLayout searchView;

	private TextView txt_Keyword;
	private Button btn_Search;

	private Button btn_all;
	private Button btn_hot;
	private Button btn_fav;
	private Button btn_jin;
	private Button btn_sch;
	private Button btn_Disable;
	private View listview_Show;

	private HuodongGridView all_hgv;
	private HuodongGridView hot_hgv;
	private TopicListView fav_hlv;
	private HuodongGridView jin_hgv;
	private TopicListView sch_hlv;

	/** 上次按下返回键的时间,2秒内再按一次则退出 */
	private long exitTime = 0;

	/**
	 * linkUiVar must run before bindListener and ensureUi, because both of those dereference the
	 * view fields it assigns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_tuangou_grid);
		mMAPP = (MainApplication) getApplication();
		linkUiVar();
		bindListener();
		ensureUi();
	}

	/** 捕获返回按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first back press always shows the toast and records the
			// time. For example, a press at 10000 ms followed by one at 11500 ms gives a gap of
			// 1500, which is not over 2000, so the app exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		} else {
			// Every key other than a back press goes to the default handling, and its result is
			// returned.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 获取 UI 变量(findViewById) */
	private void linkUiVar() {
		mAllTuangou_gridview = (GridView) findViewById(R.id.AllTuangou_gridview);
		mHotTuangou_gridview = (GridView) findViewById(R.id.HotTuangou_gridview);
		mFavTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.FavTuangou_listview);
		mJinTuangou_gridview = (GridView) findViewById(R.id.JinTuangou_gridview);
		searchView = (LinearLayout) findViewById(R.id.SearchTuangou_gridview);
		mSchTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.SchTuangou_listview);
		txt_Keyword = (TextView) findViewById(R.id.tuangou_txt_keywords);
		btn_Search = (Button) findViewById(R.id.tuangou_btn_Search);
		btn_all = (Button) findViewById(R.id.tab_tuangou_btn_all);
		btn_hot = (Button) findViewById(R.id.tab_tuangou_btn_hot);
		btn_fav = (Button) findViewById(R.id.tab_tuangou_btn_fav);
		btn_jin = (Button) findViewById(R.id.tab_tuangou_btn_jin);
		btn_sch = (Button) findViewById(R.id.tab_tuangou_btn_sch);
	}

	/** 事件监听 */
	private void bindListener() {
		btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAllTuangou();
			}
		});
		btn_hot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHotTuangou();
			}
		});
		btn_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The favourites tab opens only when isLoginWithAlert returns true; otherwise the
				// current tab and button stay as they are.
				if (mMAPP.isLoginWithAlert(TabTuangouGridActivity.this))
					showFavTuangou();
			}
		});
		btn_jin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showJinTuangou();
			}
		});
		btn_sch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSchTuangou();
			}
		});
		btn_Search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toSchTopic();
			}
		});
	}

	/** 初始化UI,默认显示全部团购 */
	private void ensureUi() {
		// Every container starts hidden so that only the one passed to setViewShow becomes
		// visible. listview_Show is still null here, so setViewShow hides nothing on this first
		// call.
		mAllTuangou_gridview.setVisibility(View.GONE);
		mHotTuangou_gridview.setVisibility(View.GONE);
		mFavTuangou_listview.setVisibility(View.GONE);
		mJinTuangou_gridview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		showAllTuangou();
	}

	private void showAllTuangou() {
		setBtnDisable(btn_all);
		setViewShow(mAllTuangou_gridview);
		// The helper is created only once. Later presses of this tab just toggle visibility, so
		// the grid keeps whatever it already holds.
		if (all_hgv == null) {
			all_hgv = new HuodongGridView(mAllTuangou_gridview,
					TabTuangouGridActivity.this,
					2, 1);
		}
	}

	private void showHotTuangou() {
		setBtnDisable(btn_hot);
		setViewShow(mHotTuangou_gridview);
		if (hot_hgv == null) {
			hot_hgv = new HuodongGridView(mHotTuangou_gridview,
					TabTuangouGridActivity.this,
					2, 2);
		}
	}

	private void showFavTuangou() {
		setBtnDisable(btn_fav);
		setViewShow(mFavTuangou_listview);
		if (fav_hlv == null) {
			fav_hlv = new TopicListView(mFavTuangou_listview,
					TabTuangouGridActivity.this, 11, 0);
		}
	}

	private void showJinTuangou() {
		setBtnDisable(btn_jin);
		setViewShow(mJinTuangou_gridview);
		if (jin_hgv == null) {
			jin_hgv = new HuodongGridView(mJinTuangou_gridview,
					TabTuangouGridActivity.this,
					2, 4);
		}
	}

	private void showSchTuangou() {
		setBtnDisable(btn_sch);
		setViewShow(searchView);
		if (sch_hlv == null) {
			// On the first visit the search list helper is created and no search runs. On later
			// visits the current keyword is searched again.
			sch_hlv = new TopicListView(mSchTuangou_listview,
					TabTuangouGridActivity.this, null, 127);
		} else {
			toSchTopic();
		}
	}

	/** 按关键字搜索 */
	private void toSchTopic() {
		String keyword = txt_Keyword.getText().toString();
		// Nothing happens if the keyword is empty or the search tab has never been opened. In
		// either case the keyboard also stays up.
		if (sch_hlv != null && !TextUtils.isEmpty(keyword)) {
			// The soft keyboard is hidden in two ways before the search runs: through the window's
			// input mode and through the input method service using the keyword field's window
			// token.
			getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);
			sch_hlv.search(keyword);
		}
	}

	/** 设置按钮Disable */
	private void setBtnDisable(Button toDisable) {
		// On the first call there is no previous button to restore. After that, the previous
		// button gets back black text, a white shadow and the enabled state.
		if (btn_Disable != null) {
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(255, 255, 255)); // 设置阴影和偏移
			btn_Disable.setEnabled(true);
		}
		btn_Disable = toDisable;
		// The newly chosen button gets white text with a black shadow and is disabled, so its tab
		// cannot be selected again while it is showing.
		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0, 1, Color.rgb(0, 0, 0)); // 设置阴影和偏移
		btn_Disable.setEnabled(false);
	}

	/** 设置视图显示 */
	private void setViewShow(View toShow) {
		// listview_Show always holds the single visible container. If toShow is already that
		// container, it is hidden and then shown again, so it ends up visible.
		if (listview_Show != null) {
			listview_Show.setVisibility(View.GONE);
		}
		listview_Show = toShow;
		listview_Show.setVisibility(View.VISIBLE);
	}

}
