/*
 * Shows the details of one item picked by intent_extra_type and identified by intent_extra_tid,
 * with the title and picture taken straight from the intent. onCreate binds the views, sets the
 * title, starts the image load and the detail fetch (action 0), and registers a receiver for the
 * refresh action. Fetched details fill the text views and set the join button's label. A tap on
 * that button either cancels the sign-up (action 1) or opens the matching join screen. A cancel
 * here and a join on the other screen both broadcast refresh, which re-runs the fetch so the label
 * follows the new state.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocActivity;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.AsyncUpdateImageView;
import cn.com.elrotor.cs.utils.NotificationsUtil;
import cn.com.elrotor.cs.utils.Preferences;

public class HuodongViewActivity extends ActivityGroup
{
	private final String		TAG	= "HuodongViewActivity";

	Context		mContext;

	MainApplication	mMAPP;

	ImageView	huodong_img_pic;
	TextView	huodong_text_title, huodong_text_type, huodong_text_time, huodong_text_address, huodong_text_sex, huodong_text_count,
			huodong_text_limit;
	Button		huodong_btn_join, huodong_btn_detail, btn_back;

	/**
	 * mType picks the calls: 1 uses the activity methods and 2 the Tuangou ones. Any other value
	 * makes both tasks call nothing yet still report success.
	 */
	int			mTid, mType;
	String		mTitle, mPic;
	private ProgressDialog	dialog;
	private VocApi		mApi;
	/**
	 * Holds the last fetched details. The join button reads it, so it stays null until a load
	 * succeeds.
	 */
	VocActivity	thread;
	/**
	 * Set only by a cancel, and read in onPostExecute to decide whether a failure toast appears.
	 */
	private VocResponse	response;

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		private Exception	mReason;
		private int			mAction;

		public MyAsyncTask(int action)
		{
			mAction = action;
		}

		@Override
		protected void onPreExecute()
		{
			dialog = ProgressDialog.show(HuodongViewActivity.this, getString(R.string.dialog_title), getString(R.string.dialog_message));
		}

		@Override
		protected Boolean doInBackground(Void...voids)
		{
			try
			{
				switch (mAction)
				{
				case 0:
					if (mType == 1)
						thread = (VocActivity) mApi.getActivity(mTid, mContext);
					else if (mType == 2)
						thread = (VocActivity) mApi.getTuangou(mTid, mContext);
					break;
				case 1:
					if (mType == 1)
						response = mApi.cancelActivity(mTid, mContext);
					else if (mType == 2)
						response = mApi.cancelTuangou(mTid, mContext);
					break;
				default:
					break;
				}
				// Returns true whenever nothing threw, even if mType matched neither branch.
				return true;
			}
			catch (Exception e)
			{
				mReason = e;
				return false;
			}
		}

		protected void onPostExecute(Boolean result)
		{
			if (result)
			{
				switch (mAction)
				{
				case 0:
					ensureUi(thread);
					break;
				case 1:
					// A successful cancel only shows a toast and broadcasts. The details are
					// reloaded when this screen's own receiver catches that broadcast.
					NotificationsUtil.ToastMessage(getBaseContext(), "已取消报名");
					sendBroadcast(new Intent("cn.com.elrotor.cs.intent.action.refresh"));
					break;
				default:
					break;
				}
			}
			else if (mAction == 0 || (mAction == 1 && (response == null || TextUtils.isEmpty(response.getMessage()))))
			{
				// Any failed load shows the toast. A failed cancel shows it only when response is
				// null or has an empty message.
				NotificationsUtil.ToastReasonForFailure(getBaseContext(), mReason);
			}
			// Dismissal errors are ignored so the callback always finishes.
			try
			{
				dialog.dismiss();
			}
			catch (Exception e)
			{
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huodong_view);
		mContext = this;
		mMAPP = (MainApplication) getApplication();
		mApi = mMAPP.getApi();
		// Missing extras leave mTid and mType at 0 and the strings null. With type 0, the fetch
		// loads nothing.
		if (getIntent().hasExtra("intent_extra_tid"))
		{
			mTid = getIntent().getIntExtra("intent_extra_tid", 0);
		}
		if (getIntent().hasExtra("intent_extra_type"))
		{
			mType = getIntent().getIntExtra("intent_extra_type", 0);
		}
		if (getIntent().hasExtra("intent_extra_title"))
		{
			mTitle = getIntent().getStringExtra("intent_extra_title");
		}
		if (getIntent().hasExtra("intent_extra_pic"))
		{
			mPic = getIntent().getStringExtra("intent_extra_pic");
		}
		linkUiVar();
		bindListener();
		ensureUi();

		// Registered for the activity's whole life and released in onDestroy, so it also reacts to
		// refreshes broadcast while another screen is in front.
		mReceiver = new RefreshReceiver();
		mReceiver.register();
	}

	private class RefreshReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Every refresh starts a new detail load, each with its own progress dialog.
			if ("cn.com.elrotor.cs.intent.action.refresh".equals(intent.getAction()))
			{
				new MyAsyncTask(0).execute();
			}
		}

		public void register()
		{
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("cn.com.elrotor.cs.intent.action.refresh");
			registerReceiver(this, intentFilter);
		}

		public void unregister()
		{
			unregisterReceiver(this);
		}
	}

	private RefreshReceiver	mReceiver;

	@Override
	protected void onDestroy()
	{
		// Matches the registration in onCreate; without this call the receiver would stay
		// registered after the activity is gone.
		mReceiver.unregister();
		super.onDestroy();
	}

	private void linkUiVar()
	{
		huodong_img_pic = (ImageView) findViewById(R.id.huodong_img_pic);
		huodong_text_title = (TextView) findViewById(R.id.huodong_text_title);
		huodong_text_type = (TextView) findViewById(R.id.huodong_text_type);
		huodong_text_time = (TextView) findViewById(R.id.huodong_text_time);
		huodong_text_address = (TextView) findViewById(R.id.huodong_text_address);
		huodong_text_sex = (TextView) findViewById(R.id.huodong_text_sex);
		huodong_text_count = (TextView) findViewById(R.id.huodong_text_count);
		huodong_text_limit = (TextView) findViewById(R.id.huodong_text_limit);
		huodong_btn_join = (Button) findViewById(R.id.huodong_btn_join);
		huodong_btn_detail = (Button) findViewById(R.id.huodong_btn_detail);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	private void bindListener()
	{
		huodong_btn_join.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// thread is null until the first load succeeds, so a tap before then does nothing.
				if (mMAPP.loggedin() && thread != null && !thread.isexpired())
				{
					// If already joined, the tap cancels only when cancancel() allows it and
					// otherwise does nothing. If not joined, it opens the join form for this id.
					if (thread.isjoined())
					{
						if (thread.cancancel())
							new MyAsyncTask(1).execute();
					}
					else
					{
						Intent intent = new Intent();
						// Type 1 opens the activity form and every other type opens the TuanGuo
						// form. ISPAD picks the tablet subclass in both cases.
						if (mType == 1)
						{
							if (Preferences.ISPAD)
								intent.setClass(mContext, HuodongJoinActivityPAD.class);
							else
								intent.setClass(mContext, HuodongJoinActivity.class);
						}
						else
						{
							if (Preferences.ISPAD)
								intent.setClass(mContext, TuanGuoJoinActivityPAD.class);
							else
								intent.setClass(mContext, TuanGuoJoinActivity.class);
						}
						intent.putExtra("intent_extra_tid", mTid);
						mContext.startActivity(intent);
					}
				}
			}
		});
		huodong_btn_detail.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// Opens the topic screen for the same id, whether or not the user is logged in and
				// whether or not the details have loaded.
				if (Preferences.ISPAD)
					intent.setClass(mContext, TopicViewActivityPAD.class);
				else
					intent.setClass(mContext, TopicViewActivity.class);
				intent.putExtra("intent_extra_tid", mTid);
				mContext.startActivity(intent);
			}
		});
		btn_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void ensureUi()
	{
		huodong_text_title.setText(mTitle);
		// The image loads only when a non-empty picture value was passed, using the fixed 135x135
		// size string.
		if (!TextUtils.isEmpty(mPic))
			new AsyncUpdateImageView(this, huodong_img_pic, "135x135", mPic, false, false, true);
		// The detail fetch starts here, so calling ensureUi() is what triggers the first load.
		new MyAsyncTask(0).execute();
	}

	/**
	 * Fills the text views from the fetched object, then picks the button label. A user who is not
	 * logged in sees the join prompt. Expiry takes priority over joined. A joined user sees the
	 * cancel label only when cancancel() is true.
	 */
	private void ensureUi(VocActivity thread)
	{
		huodong_text_type.setText(thread.getType());
		huodong_text_time.setText(thread.getStarttime());
		huodong_text_address.setText(thread.getAddress());
		huodong_text_sex.setText(thread.getGender());
		huodong_text_count.setText(thread.getApplynum());
		huodong_text_limit.setText(thread.getExpiration());

		if (!mMAPP.loggedin())
		{
			huodong_btn_join.setText("我要报名");
		}
		else if (thread.isexpired())
		{
			huodong_btn_join.setText("已过期");
		}
		else
		{
			if (thread.isjoined())
			{
				if (thread.cancancel())
					huodong_btn_join.setText("取消报名");
				else
					huodong_btn_join.setText("已报名");
			}
			else
				huodong_btn_join.setText("我要报名");
		}
	}
}
