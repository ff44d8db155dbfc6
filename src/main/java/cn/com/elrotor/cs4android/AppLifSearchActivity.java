package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.com.elrotor.cs.utils.LifeListView;
import cn.com.elrotor.cs.utils.Preferences;

/**
 * Venues found by the keyword in "intent_extra_keyword". An empty keyword lists venues of type 0.
 */
public class AppLifSearchActivity extends Activity {
	private final String TAG = "AppLifSearchActivity";
	Context mContext;
	LifeListView life_llv;

	ListView mLife_listview;

	MainApplication mMAPP;

	private Button btn_back;

	String mKeyword;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_life_search);
		mContext = this;
		mMAPP = (MainApplication) this.getApplication();
		if (this.getIntent().hasExtra("intent_extra_keyword")) {
			mKeyword = this.getIntent().getStringExtra("intent_extra_keyword");
		}
		linkUiVar();
		bindListener();
		ensureUi();
	}

	private void linkUiVar() {
		mLife_listview = (ListView) findViewById(R.id.Life_listview);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	private void bindListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView("AppLifSearchActivity");
				} else {
					finish();
				}
			}
		});
	}

	private void ensureUi() {
		life_llv = new LifeListView(mLife_listview, this);
		life_llv.getVenues(0, 0, 0, mKeyword);
	}
}
