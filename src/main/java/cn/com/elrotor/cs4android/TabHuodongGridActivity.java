/*
 * Same five-category event screen as the list version, except the newest, hottest and ongoing tabs
 * show their events in GridView panels filled by HuodongGridView. Favourites and search still use
 * pull-to-refresh lists with TopicListView. onCreate looks up views, binds listeners and opens the
 * newest tab, in that order. setBtnDisable and setViewShow each track a single selected button and
 * a single visible panel. Each tab's loader is created on first visit and then reused, and a
 * double back press within two seconds exits.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elrotor.cs.utils.HuodongGridView;
import cn.com.elrotor.cs.utils.TopicListView;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;

public class TabHuodongGridActivity extends Activity{
	
	private final String TAG = "TabHuodongGridActivity";	


	/* All variables */
	MainApplication mMAPP;
	/**
	 * Holds the panel now visible, whether a grid, a list or the search layout; typed as View so
	 * setViewShow accepts all of them.
	 */
	private View listview_Show;
	/**
	 * The one disabled category button, swapped out by setBtnDisable.
	 */
	private Button btn_Disable;
	GridView mAllHuodong_gridview,mHotHuodong_gridview,mJinHuodong_gridview;
	CListView_PullToRefresh  mFavHuodong_listview,mSchTuangou_listview;
	/**
	 * Grid loaders for three tabs, null until their tab is first opened.
	 */
	private HuodongGridView all_hgv, hot_hgv, jin_hgv;
	private TopicListView fav_hlv, sch_hlv;
	private Button btn_all,btn_hot,btn_fav,btn_jin,btn_sch,btn_Search;
	private LinearLayout searchView;
	private TextView txt_Keyword;
	/**
	 * Timestamp of the last exit hint; 0 guarantees the first back press shows the hint instead of
	 * exiting.
	 */
	private long exitTime = 0;  

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_huodong_grid);
		
		mMAPP = (MainApplication) getApplication();		
		
		// Views must be resolved before listeners are bound and before ensureUi changes
		// visibility.
		linkUiVar();
		bindListener();
		ensureUi();
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Back presses more than 2000 ms apart only show the toast and restart the window. A
            // second press inside it, e.g. after 800 ms, finishes the activity and kills the
            // process. Both paths return true so the system does not also handle back.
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
            // Keys other than a back press go to the default handler.
            result = super.onKeyDown(keyCode, event);
        }        
        
        return result;
    }
	
	private void linkUiVar() {
		//取ListView
		mAllHuodong_gridview = (GridView) findViewById(R.id.AllHuodong_gridView);
		mHotHuodong_gridview = (GridView) findViewById(R.id.HotHuodong_gridView);
		mFavHuodong_listview = (CListView_PullToRefresh) findViewById(R.id.FavHuodong_listview);
		mJinHuodong_gridview = (GridView) findViewById(R.id.JinHuodong_gridView);
		//取LinearLayout
		searchView = (LinearLayout) findViewById(R.id.SearchHuodong_listview);
		mSchTuangou_listview = (CListView_PullToRefresh) findViewById(R.id.SchTuangou_listview);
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
				// Without a logged-in user, as reported by the application, the favourites tab is
				// not opened and the previous selection stays.
				if (mMAPP.isLoginWithAlert(TabHuodongGridActivity.this))
					showFavHuodong();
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
		// All panels start hidden because setViewShow only hides the last one it showed; a panel
		// left visible here would never be hidden.
		mAllHuodong_gridview.setVisibility(View.GONE);
		mHotHuodong_gridview.setVisibility(View.GONE);
		mFavHuodong_listview.setVisibility(View.GONE);
		mJinHuodong_gridview.setVisibility(View.GONE);
		searchView.setVisibility(View.GONE);
		// 默认显示最新活动
		showAllHuodong();
	}
	
	// 切换到最新版块
	private void showAllHuodong() {
		setBtnDisable(btn_all);
		setViewShow(mAllHuodong_gridview);
		// The loader is built only on the first visit; returning to the tab reuses the existing
		// one bound to the same grid.
		if (all_hgv == null) {
			// 参数依次为：包含下拉刷新的listview控件，当前activity的context，页数为第几页（1开始），排序方式1为按时间sort排序。
			all_hgv = new HuodongGridView(mAllHuodong_gridview,TabHuodongGridActivity.this, 1,1);
		}
	}
	
	// 切换到最热版块
	private void showHotHuodong() {
		setBtnDisable(btn_hot);
		setViewShow(mHotHuodong_gridview);
		if (hot_hgv == null) {
			// Hottest grid: same loader as newest with sort mode 2.
			hot_hgv = new HuodongGridView(mHotHuodong_gridview, TabHuodongGridActivity.this,1,2);
		}
	}
	
	// 切换到我的收藏版块
	private void showFavHuodong() {
		setBtnDisable(btn_fav);
		setViewShow(mFavHuodong_listview);
		// Favourites remain a pull-to-refresh list backed by TopicListView, not a grid.
		if (fav_hlv == null) {
			fav_hlv = new TopicListView(mFavHuodong_listview,TabHuodongGridActivity.this, 10,0);
		}
	}
	
	// 切换到进行中版块
	private void showJinHuodong() {
		setBtnDisable(btn_jin);
		setViewShow(mJinHuodong_gridview);
		if (jin_hgv == null) {
			// Ongoing grid with sort mode 4.
			jin_hgv = new HuodongGridView(mJinHuodong_gridview, TabHuodongGridActivity.this,1,4);
		}
	}

	// 切换到搜索栏版块
	private void showSchHuodong() {
		setBtnDisable(btn_sch);
		setViewShow(searchView);
		// First visit creates the search loader without querying. Later visits re-run the search
		// for the text still in the keyword box.
		if (sch_hlv == null) {
			sch_hlv = new TopicListView(mSchTuangou_listview, TabHuodongGridActivity.this, null,4);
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
		// Skips the search when the loader does not exist yet or the keyword is empty. Otherwise
		// it hides the keyboard, both by window mode and directly, then searches.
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
			// Un-selects the previous button: default colours and enabled again.
			btn_Disable.setTextColor(Color.rgb(0, 0, 0));
			btn_Disable.setShadowLayer(0.1f, 0, 1.0f, Color.rgb(255, 255, 255));
			btn_Disable.setEnabled(true);
		}
		//设定
		btn_Disable = btnToDisable;
		// Marks the new button selected with inverted colours and disables it, so repeated taps on
		// the active tab are ignored.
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
		// Only the most recent view is remembered, so at most one panel shown through here is
		// visible.
		listview_Show.setVisibility(View.VISIBLE);
	}

}
