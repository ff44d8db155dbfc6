/*
 * Landing screen for the life section, where three category tiles and a keyword search each open
 * another screen, passing the user's choice as an intent extra. Navigation branches on
 * Preferences.ISPAD. When it is set, intents go to the application's PushDetailView under a screen
 * name and the back button is hidden. Otherwise the activity starts them itself and back finishes
 * it.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elrotor.cs.utils.Preferences;

public class AppLifeActivity extends Activity {
	private final String TAG = "AppLifeActivity";
	private RelativeLayout mLifeTypeMS;
	private RelativeLayout mLifeTypeGW;
	private RelativeLayout mLifeTypeYL;
	private TextView txt_Keyword;
	private Button btn_Search;
	private Button btn_back;
	Context mContext;
	MainApplication mMAPP;

	/**
	 * linkUiVar must run before bindListener and ensureUi, because both dereference the view
	 * fields it fills and would throw on a null field.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_life);
		mMAPP = (MainApplication) this.getApplication();
		
		//隐藏键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Held so the anonymous click listeners can build intents with this activity as the source
		// context.
		mContext = this;
		linkUiVar();
		bindListener();
		ensureUi();
	}

	private void linkUiVar() {
		mLifeTypeMS = (RelativeLayout) this.findViewById(R.id.LifeTypeMS);
		mLifeTypeGW = (RelativeLayout) this.findViewById(R.id.LifeTypeGW);
		mLifeTypeYL = (RelativeLayout) this.findViewById(R.id.LifeTypeYL);
		txt_Keyword = (TextView) this.findViewById(R.id.app_life_txt_keywords);
		btn_Search = (Button) this.findViewById(R.id.app_life_btn_Search);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	private void bindListener() {
		// Tile indices 0, 1 and 2 become intent_extra_type. AppLiftListActivity uses this value as
		// the index into its cate2codeArr and as the starting selection of its type spinner, so a
		// tile at index 1 (GW) yields category code 2.
		mLifeTypeMS.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showLifeList(0);

			}
		});
		mLifeTypeGW.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showLifeList(1);

			}
		});
		mLifeTypeYL.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showLifeList(2);

			}
		});
		btn_Search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				showLifeSearch();

			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// On a pad the screen is removed through the application by the same name it was
				// pushed under. Elsewhere it simply finishes.
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView("AppLifeActivity");
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * The keyword is read at click time, so the search screen gets whatever is typed then. An
	 * empty field is still sent, as an empty string.
	 */
	protected void showLifeSearch() {

		Intent intent = new Intent();
		intent.setClass(mContext, AppLifSearchActivity.class);
		String keyword = txt_Keyword.getText().toString();
		intent.putExtra("intent_extra_keyword", keyword);
		if (Preferences.ISPAD) {
			mMAPP.PushDetailView("AppLifSearchActivity", intent);
		}else{
			mContext.startActivity(intent);
		}

	}

	private void showLifeList(int type) {
		Intent intent = new Intent();
		intent.setClass(mContext, AppLiftListActivity.class);
		intent.putExtra("intent_extra_type", type);
		if (Preferences.ISPAD) {
			mMAPP.PushDetailView("AppLiftListActivity", intent);
		}else{
			mContext.startActivity(intent);
		}

	}

	/**
	 * Only the pad layout loses the back button. Phone layouts keep it visible and use the finish
	 * branch.
	 */
	private void ensureUi() {
		if(Preferences.ISPAD){
			btn_back.setVisibility(View.GONE);
		}  
	}
}
