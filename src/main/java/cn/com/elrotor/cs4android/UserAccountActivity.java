/*
 * Shows the user_account layout with only a back button. On a tablet layout (Preferences.ISPAD)
 * back asks MainApplication to pop this detail view by TAG; otherwise it finishes the activity.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import cn.com.elrotor.cs.utils.Preferences;

public class UserAccountActivity extends ActivityGroup{
	/**
	 * Besides logging, this is the key passed to PopDetailView on tablets.
	 */
	private final String TAG = "UserAccountActivity";
	
	MainApplication mMAPP;
	Context mContext;
	
	Button btn_back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);
		mContext = this;
		mMAPP = (MainApplication)this.getApplication();
		
		linkUiVar();
		bindListener();
		ensureUi();
	}

	private void linkUiVar() {
		btn_back = (Button)findViewById(R.id.toolbar_back);
	}
	private void bindListener() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tablets show this screen inside a detail pane, so back pops that pane instead of
				// finishing.
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView(TAG);
				} else {
					finish();
				}
			}
		});
	}
	private void ensureUi() {
		
	}
}
