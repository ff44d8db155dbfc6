/*
 * Shows a tabbed list of events with five categories: newest, hottest, favourites, ongoing and
 * keyword search. onCreate looks up the views, binds one click listener per category button, then
 * hides every panel and opens the newest tab. Each category switch goes through the same helpers.
 * setBtnDisable keeps exactly one button in the selected, disabled state. setViewShow keeps
 * exactly one panel visible. The list loader for each tab is built only the first time that tab
 * opens and is reused afterwards. Pressing back twice within two seconds ends the app.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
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

public class TabHuodongActivity extends Activity{
	
	private final String TAG = "TabHuodongActivity";	


	/* All variables */
	MainApplication mMAPP;
	/**
	 * The one panel that is currently visible; setViewShow hides it before showing the next, and
	 * it stays null until the first switch.
	 */
	private View listview_Show;
	/**
	 * The category button that is currently selected and disabled; setBtnDisable restores it
	 * before marking the next one.
	 */
	private Button btn_Disable;
	CListView_PullToRefresh mAllHuodong_listview,mHotHuodong_listview,mFavHuodong_listview,mJinHuodong_listview;
	private CListView_PullToRefresh mSchHuodong_listview;
	/**
	 * Per-tab loaders, built lazily the first time their tab opens and kept afterwards; null means
	 * that tab has never been opened.
	 */
	private HuodongListView all_hlv, hot_hlv, jin_hlv;
	private TopicListView fav_hlv, sch_hlv;
	private Button btn_all,btn_hot,btn_fav,btn_jin,btn_sch,btn_Search;
	private LinearLayout searchView;
	private TextView txt_Keyword;
	int num1=1; int cont1;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;  

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_huodong);
		
		mMAPP = (MainApplication) getApplication();		
		
		// Order matters: the views must be looked up before listeners are bound and before
		// ensureUi changes their visibility, or both would dereference null fields.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Two-step exit. A press more than 2000 ms after the last hint shows the toast and
            // resets the timer. A second press within 2000 ms, e.g. 1500 ms later, finishes the
            // activity and ends the process. Either way the back press is consumed by returning
            // true.
            if((System.currentTimeMillis()-exitTime) > 2000){  
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
                exitTime = System.currentTimeMillis();   
            }
            else
            {
                finish();
                System.exit(0);
            }
            
            return true;
        }
        else{
            // Every other key keeps the default Activity handling.
            result = super.onKeyDown(keyCode, event);
        }        
        
        return result;
    }
	
	private void linkUiVar() {
		//取ListView
		mAllHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.AllHuodong_listview);
		mHotHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.HotHuodong_listview);
		mFavHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.FavHuodong_listview);
		mJinHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.JinHuodong_listview);
		//取LinearLayout
		searchView = (LinearLayout) findViewById(R.id.SearchHuodong_listview);
		mSchHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.SchHuodong_listview);
		txt_Keyword = (TextView)findViewById(R.id.huodong_txt_keywords);
		btn_Search = (Button) findViewById(R.id.huodong_btn_Search);
		// 分类按钮
		btn_all = (Button) findViewById(R.id.tab_huodong_btn_all);
		btn_hot = (Button) findViewById(R.id.tab_huodong_btn_hot);
		btn_fav = (Button) findViewById(R.id.tab_huodong_btn_fav);
		btn_jin = (Button) findViewById(R.id.tab_huodong_btn_jin);
		btn_sch = (Button) findViewById(R.id.tab_huodong_btn_sch);
	}

	private void bindListener() {
		// 事件绑定
		btn_all.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAllHuodong();
			}
		});
		btn_hot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHotHuodong();
			}
		});
		btn_fav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The favourites tab opens only when the application reports a logged-in user;
				// otherwise the current tab and button stay unchanged.
				if (mMAPP.isLoginWithAlert(TabHuodongActivity.this)) {
					showFavHuodong();
				}
			}
		});
		btn_jin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showJinHuodong();
			}
		});
		btn_sch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSchHuodong();
			}
		});
		btn_Search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toSchTopic();
			}
		});
	}

	/**
	 * UI配置
	 */
	private void ensureUi() {
		// setViewShow only hides the single panel it last showed, so every panel must start hidden
		// here; otherwise panels never selected could stay visible beside the chosen one.
		mAllHuodong_listview.setVisibility(View.GONE);
		mHotHuodong_listview.setVisibility(View.GONE);
		mFavHuodong_listview.setVisibility(View.GONE);
		mJinHuodong_listview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		// 默认显示最新活动
		showAllHuodong();
	}
	
	// 切换到最新版块
	private void showAllHuodong() {
		// Every show method follows the same steps: mark its button selected, swap the visible
		// panel, then build that tab's loader only on first visit.
		setBtnDisable(btn_all);
		setViewShow(mAllHuodong_listview);
		if (all_hlv == null) {
			// 参数依次为：包含下拉刷新的listview控件，当前activity的context，页数为第几页（1开始），排序方式1为按时间sort排序。
			all_hlv = new HuodongListView(mAllHuodong_listview,TabHuodongActivity.this, 1,1);
		}
	}
	
	// 切换到最热版块
	private void showHotHuodong() {
		setBtnDisable(btn_hot);
		setViewShow(mHotHuodong_listview);
		if (hot_hlv == null) {
			// Same loader type as the newest tab, but with sort mode 2 instead of 1.
			hot_hlv = new HuodongListView(mHotHuodong_listview, TabHuodongActivity.this,1,2);
		}
	}
	
	// 切换到我的收藏版块
	private void showFavHuodong() {
		setBtnDisable(btn_fav);
		setViewShow(mFavHuodong_listview);
		if (fav_hlv == null) {
			// The favourites tab uses TopicListView rather than HuodongListView, with its own
			// constructor arguments.
			fav_hlv = new TopicListView(mFavHuodong_listview,TabHuodongActivity.this, 10,0);
		}
	}
	
	// 切换到进行中版块
	private void showJinHuodong() {
		setBtnDisable(btn_jin);
		setViewShow(mJinHuodong_listview);
		if (jin_hlv == null) {
			// The ongoing tab uses sort mode 4 with the same loader type.
			jin_hlv = new HuodongListView(mJinHuodong_listview, TabHuodongActivity.this,1,4);
		}
	}

	// 切换到搜索栏版块
	private void showSchHuodong() {
		setBtnDisable(btn_sch);
		// The search tab shows the whole search layout, keyword box included, not only its result
		// list.
		setViewShow(searchView);
		if (sch_hlv == null) {
			// The first visit only builds the loader and runs no search; from the second visit on,
			// the else branch repeats the search with whatever keyword is still in the box.
			sch_hlv = new TopicListView(mSchHuodong_listview, TabHuodongActivity.this, null,4);
		}else{
			//软件自动搜索；
			toSchTopic();
		}
	}
	
	/**
	 * 搜索功能
	 */
	private void toSchTopic(){
		//取到key
		String keyword = txt_Keyword.getText().toString();
		// Does nothing while the search tab has never been opened (sch_hlv is null) or the keyword
		// box is empty. Otherwise the soft keyboard is dismissed before the query runs.
		if (sch_hlv != null && !TextUtils.isEmpty(keyword)) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			//return the InputMethodManager instance.
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			//hide the given view when it is no longer needed.
			imm.hideSoftInputFromWindow(txt_Keyword.getWindowToken(), 0);
			//搜索关键词
			sch_hlv.search(keyword);
		}
		
	}

	/**
	 * 禁用功能
	 * @param btnToDisable
	 */
	private void setBtnDisable(Button btnToDisable) {
		
		//恢复
		if (btn_Disable != null) {
			// Restores the previously selected button: black text with a white shadow, clickable
			// again.
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(0.1f, 0, 1.0f, Color.rgb(255, 255, 255));
			btn_Disable.setEnabled(true);
		}
		//设定
		btn_Disable = btnToDisable;
		// The selected look is inverted to white text with a black shadow. Disabling the button
		// means tapping the current tab again does nothing.
		btn_Disable.setTextColor(Color.rgb(255, 255, 255));
		btn_Disable.setShadowLayer(0.1f, 0, 1.0f, Color.rgb(0, 0, 0));
		btn_Disable.setEnabled(false);
	}
	
	/**
	 * 显示功能
	 * @param viewToShow
	 */
	private void setViewShow(View viewToShow) {
		//隐藏
		if (listview_Show != null) {
			listview_Show.setVisibility(View.GONE);
		}
		//显示
		listview_Show = viewToShow;
		// Because only one reference is kept, at most one panel switched through here is visible
		// at a time.
		listview_Show.setVisibility(View.VISIBLE);
	}

}
