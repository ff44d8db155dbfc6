/*
 * Shows the group-buying tab, where five tab buttons switch between list panels for all, hot,
 * followed, 锦囊 and search. Each switch hides the previously shown panel and disables the pressed
 * button. Each panel's list helper is created the first time its panel is shown and then kept. The
 * followed panel opens only after MainApplication.isLoginWithAlert passes. Searches go through
 * toSchTopic, which needs the search helper to exist and a non-empty keyword.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.cs.utils.HuodongListView;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class TabTuangouActivity extends Activity {
	/**
	 * 全部、热门、关注、锦囊、搜索 内容列表分别使用一个listview显示， 切换的时候gone或visible ListView
	 */
	MainApplication mMAPP;
	int cont1;
	private final String TAG = "TabTuangouActivity";
	CListView_PullToRefresh mAllTuangou_listview;
	CListView_PullToRefresh mHotTuangou_listview;
	CListView_PullToRefresh mFavTuangou_listview;
	CListView_PullToRefresh mJinTuangou_listview;// 锦囊
	CListView_PullToRefresh mSchTuangou_listview;// 搜索
	private LinearLayout searchView;// 搜索view
	// 切换按钮
	private Button btn_all;
	private Button btn_hot;
	private Button btn_fav;
	private Button btn_jin;// 锦囊按钮
	private Button btn_sch;// 搜索按钮

	// 搜索关键字输入框和按钮
	private TextView txt_Keyword;
	private Button btn_Search;
	private Button btn_Disable;
	/**
	 * Created lazily by the show methods and reused afterwards, so going back to a tab reuses its
	 * existing list helper.
	 */
	private HuodongListView all_hlv, hot_hlv,jin_hlv;
	private TopicListView fav_hlv, hsy_tlv,sch_hlv;
	/**
	 * The one panel currently visible; setViewShow hides it before showing the next one.
	 */
	private View listview_Show;
	int num1=1;
	private long exitTime = 0;

	public void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.tab_tuangou);
		mMAPP = (MainApplication) getApplication();

		linkUiVar();
		bindListener();
		ensureUi();

	}
	/**
	 * Same double-press rule: a second back press within 2000 ms of the toast finishes the
	 * activity and ends the process.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			if((System.currentTimeMillis() - exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			flag = true;
		}else{
			flag = super.onKeyDown(keyCode, event); 
		}
		return flag;
	}

	private void linkUiVar() {
		mAllTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.AllTuangou_listview);
		mHotTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.HotTuangou_listview);
		mFavTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.FavTuangou_listview);
		mJinTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.JinTuangou_listview);//锦囊列表
		searchView = (LinearLayout) findViewById(R.id.SearchTuangou_listview);// 搜索view
		mSchTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.SchTuangou_listview);

		//搜索关键字，按钮
		txt_Keyword = (TextView) findViewById(R.id.tuangou_txt_keywords);
		btn_Search = (Button) findViewById(R.id.tuangou_btn_Search);
		
		// 切换按钮
		btn_all = (Button) findViewById(R.id.tab_tuangou_btn_all);
		btn_hot = (Button) findViewById(R.id.tab_tuangou_btn_hot);
		btn_fav = (Button) findViewById(R.id.tab_tuangou_btn_fav);
		btn_jin = (Button) findViewById(R.id.tab_tuangou_btn_jin);//锦囊按钮
		btn_sch= (Button) findViewById(R.id.tab_tuangou_btn_sch);//搜索按钮
	}

	private void bindListener() {
		btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 全部 listview
				showAllTuangou();
			}
		});
		btn_hot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 热门 listview
				showHotTuangou();
			}
		});
		btn_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMAPP.isLoginWithAlert(TabTuangouActivity.this)) {
					// 关注 listview
					showFavTuangou();
				}
			}
		});
		btn_jin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {//锦囊按钮listview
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

	/**
	 * Hides every panel explicitly because listview_Show is still null here, and setViewShow only
	 * hides the view it recorded last. It then opens "all" as the default.
	 */
	private void ensureUi() {
		mAllTuangou_listview.setVisibility(View.GONE);
		mHotTuangou_listview.setVisibility(View.GONE);
		mFavTuangou_listview.setVisibility(View.GONE);
		mJinTuangou_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		// 默认显示“全部”
		showAllTuangou();
	}

	private void showAllTuangou() {
		setBtnDisable(btn_all);
		setViewShow(mAllTuangou_listview);
		if (all_hlv == null) {
			all_hlv = new HuodongListView(mAllTuangou_listview, this, 2, 1);
		}
	}

	private void showHotTuangou() {
		setBtnDisable(btn_hot);
		setViewShow(mHotTuangou_listview);
		if (hot_hlv == null) {
			hot_hlv = new HuodongListView(mHotTuangou_listview, this, 2, 2);
		}
	}

	/**
	 * Unlike all, hot and 锦囊, this panel uses TopicListView, and it is reached only through the
	 * login check in its button listener.
	 */
	private void showFavTuangou() {
		setBtnDisable(btn_fav);
		setViewShow(mFavTuangou_listview);
		if (fav_hlv == null) {
			fav_hlv = new TopicListView(mFavTuangou_listview, this, 11, 0);
		}
	}

	private void showJinTuangou() {//锦囊列表
		setBtnDisable(btn_jin);
		setViewShow(mJinTuangou_listview);
		if (jin_hlv == null) {
			jin_hlv = new HuodongListView(mJinTuangou_listview, this, 2, 4);
		}
	}
	
	/**
	 * The first visit only creates the search helper with a null argument and runs no search.
	 * Later visits call toSchTopic, so returning to the tab searches again with whatever keyword
	 * is still in the field.
	 */
	private void showSchTuangou() {
		setBtnDisable(btn_sch);
		setViewShow(searchView);
		if (sch_hlv == null) {
			sch_hlv = new TopicListView(mSchTuangou_listview,this,null, 127);
		}else{
			toSchTopic();
		}
	}
	/**按关键字搜索，并收起软键盘**/
	private void toSchTopic() {
		String keyword = txt_Keyword.getText().toString();
		if(sch_hlv != null && !TextUtils.isEmpty(keyword)){
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);
			sch_hlv.search(keyword);
		}

		}

	/**
	 * Gives the previously selected button its black text, white shadow and enabled state back,
	 * then marks the new one with white text, a black shadow and a disabled state. This way at
	 * most one tab button stays disabled, and it cannot be pressed again.
	 */
	private void setBtnDisable(Button toDisable) {
		if (btn_Disable != null) {
			// re-enable the previously selected button
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(0.1f, 0f, 1f, Color
					.rgb(255, 255, 255));
			btn_Disable.setEnabled(true);
		}
		// save to disable
		btn_Disable = toDisable;

		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0f, 1f, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}

	/**
	 * toShow must be non-null; it becomes the view that the next call hides.
	 */
	private void setViewShow(View toShow) {
		if (listview_Show != null) {
			listview_Show.setVisibility(View.GONE);
		}
		listview_Show = toShow;
		listview_Show.setVisibility(View.VISIBLE);
	}
	
}
