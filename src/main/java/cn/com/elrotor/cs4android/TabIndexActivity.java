/*
 * Builds a home screen of tappable entries that route the user elsewhere. Three entries switch the
 * enclosing tab host, found by casting the parent activity to cs4android, to tabs tagged
 * "activity", "groupon" and "account". Seven forum entries open ForumTopicListActivity through
 * openForumTopicList with a forum id and title. Two more entries start AppLifeActivity and
 * RouteActivity. Pressing back twice within two seconds ends the app.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.elrotor.cs.utils.Preferences;

public class TabIndexActivity extends Activity {
	private final String TAG = "TabIndexActivity";
	/* All variables */
	
	MainApplication mMAPP;
	/**
	 * Kept so the anonymous click listeners can start activities with this activity as the
	 * context.
	 */
	Context mContext;
	
	/* All Views */
	private LinearLayout mItemHuoDong;
	private LinearLayout mItemTuanGou;
	private LinearLayout mItemForumCS;
	private LinearLayout mItemForumHJ;
	private LinearLayout mItemForumJJ;
	private LinearLayout mItemForumQingZ;
	private LinearLayout mItemForumMS;
	private LinearLayout mItemForumQuanZ;
	private LinearLayout mItemForumMT;
	
	private LinearLayout mItemGongJiao;
	private LinearLayout mItemLife;
	private LinearLayout mItemAccount;
	/**
	 * Time of the last exit hint; starting at 0 makes the first back press always show the hint.
	 */
	private long exitTime = 0;  
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_index);
		// Logs only when the debug flag in Preferences is set.
		if (Preferences.DEBUG)
			Log.e("TabIndexActivity go","go");
		mContext = this;
		mMAPP = (MainApplication) getApplication();
				
		// Views are looked up before listeners are bound, since bindListener dereferences every
		// field.
		linkUiVar();
		bindListener();
		ensureUi();
		
	}
	
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Within 2000 ms of the previous hint a back press finishes and exits the process;
            // otherwise it shows the hint and restarts the window. Back presses are always
            // consumed.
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
            // Non-back keys use the default Activity handling.
            result = super.onKeyDown(keyCode, event);
        }        
        
        return result;
    }
	
	private void linkUiVar() {
		mItemHuoDong = (LinearLayout) findViewById(R.id.ItemHuoDong);    
		mItemTuanGou = (LinearLayout) findViewById(R.id.ItemTuanGou);    
		mItemForumCS = (LinearLayout) findViewById(R.id.ItemForumCS);    
		mItemForumHJ = (LinearLayout) findViewById(R.id.ItemForumHJ);    
		mItemForumJJ = (LinearLayout) findViewById(R.id.ItemForumJJ);  
		mItemForumQingZ = (LinearLayout) findViewById(R.id.ItemForumQingZ); 
		mItemForumMS = (LinearLayout) findViewById(R.id.ItemForumMS);     
		mItemForumQuanZ = (LinearLayout) findViewById(R.id.ItemForumQuanZ); 
		mItemForumMT = (LinearLayout) findViewById(R.id.ItemForumMT);    
		mItemLife = (LinearLayout) findViewById(R.id.ItemLife); 
		mItemGongJiao = (LinearLayout) findViewById(R.id.ItemGongJiao); 
		mItemAccount = (LinearLayout) findViewById(R.id.ItemAccount); 
	}

	private void bindListener() {
		// The tab entries cast getParent() to cs4android, so this activity must run inside that
		// tab host; they switch tabs by tag rather than starting a new activity.
		mItemHuoDong.setOnClickListener(new View.OnClickListener() {                       
			public void onClick(View v) { 
				//switch to other tab in same host
				((cs4android)getParent()).getTabHost().setCurrentTabByTag("activity");
			} 
		});
		mItemTuanGou.setOnClickListener(new View.OnClickListener() {                       
			public void onClick(View v) { 
				//switch to other tab in same host
				((cs4android)getParent()).getTabHost().setCurrentTabByTag("groupon");
			} 
		});
		
		// Each forum entry passes a fixed forum id and title to openForumTopicList; the ids are
		// used as given.
		mItemForumCS.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				openForumTopicList(27,"策在长沙");
			}
		});
		mItemForumHJ.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				openForumTopicList(1228,"长沙新娘");
			}
		});
		mItemForumJJ.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				openForumTopicList(25,"住在长沙");
			}
		});
		mItemForumQingZ.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				openForumTopicList(1224,"长沙宝贝");
			}
		});
		mItemForumMS.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				openForumTopicList(1225,"吃在长沙");
			}
		});
		mItemForumQuanZ.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				openForumTopicList(42,"动在长沙");
			}
		});
		mItemForumMT.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				openForumTopicList(40,"摄在长沙");
			}
		});
		// These two entries start separate activities on top of this one, with no extras.
		mItemLife.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				Intent intent = new Intent();    
				intent.setClass(mContext, AppLifeActivity.class);    
				mContext.startActivity(intent);
			}
		});
		mItemGongJiao.setOnClickListener(new View.OnClickListener() {     
			public void onClick(View v) {	
				Intent intent = new Intent();    
				intent.setClass(mContext, RouteActivity.class);    
				mContext.startActivity(intent);
			}
		});
		
		// Switches the host to the tab tagged "account", again relying on the cs4android parent.
		mItemAccount.setOnClickListener(new View.OnClickListener() {                       
			public void onClick(View v) { 
				((cs4android)getParent()).getTabHost().setCurrentTabByTag("account");
			} 
		});
	}
	
	private void ensureUi() {
		
	}
	
	/**
	 * Builds an explicit intent carrying the forum id as an int under "intent_extra_fid" and the
	 * title under "intent_extra_fidname"; the receiving activity must read these same keys and
	 * types.
	 */
	private void openForumTopicList(int fid,String fidname){
		Intent intent = new Intent();    
		intent.setClass(mContext, ForumTopicListActivity.class);    
		intent.putExtra("intent_extra_fid", fid);
		intent.putExtra("intent_extra_fidname", fidname);
		mContext.startActivity(intent);
	}
}
