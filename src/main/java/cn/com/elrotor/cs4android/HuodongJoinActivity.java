/*
 * Shows a sign-up form for the item whose id arrives in the intent_extra_tid extra, then posts the
 * form. onCreate wires the views and starts a background load (action 0) that fetches which fields
 * to show. Its result hides or prefills the name, phone and ID rows. Either submit button starts
 * action 1, which reads all four inputs into form pairs and sends them with the same id. A shared
 * progress dialog covers each call, and after a successful join the screen broadcasts the refresh
 * action and closes.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocField;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.NotificationsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HuodongJoinActivity extends ActivityGroup
{
	private final String		TAG	= "HuodongJoinActivity";

	Context		mContext;

	MainApplication	mMAPP;

	EditText	edit_name, edit_mobile, edit_idcard, edit_message;
	Button		btn_back, btn_submit, join_btn_submit;

	int			mTid;
	private ProgressDialog	dialog;
	private VocApi		mApi;
	VocField	field;
	VocResponse	response;

	/**
	 * Runs one network call off the UI thread, chosen by the action code: 0 loads the field
	 * settings and 1 submits the form. Results go into the activity's field and response members,
	 * which onPostExecute then reads on the UI thread.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		/**
		 * Exception caught in doInBackground; it stays null when the call succeeded.
		 */
		private Exception	mReason;
		private int			mAction;

		public MyAsyncTask(int action)
		{
			mAction = action;
		}

		@Override
		protected void onPreExecute()
		{
			// Kept in the shared dialog member so that onPostExecute can dismiss it.
			dialog = ProgressDialog.show(HuodongJoinActivity.this, getString(R.string.dialog_title), getString(R.string.dialog_message));
		}

		@Override
		protected Boolean doInBackground(Void...voids)
		{
			try
			{
				switch (mAction)
				{
				case 0:
					field = (VocField) mApi.getActivityFields(mTid, mContext);
					break;
				case 1:
					String name = edit_name.getText().toString();
					String mobile = edit_mobile.getText().toString();
					String idcard = edit_idcard.getText().toString();
					String message = edit_message.getText().toString();
					// Rows hidden by ensureUi(VocField) are still read and sent, because their
					// EditTexts stay in the layout.
					List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
					paramlist.add(new BasicNameValuePair("userfield[realname]", name));
					paramlist.add(new BasicNameValuePair("userfield[mobile]", mobile));
					paramlist.add(new BasicNameValuePair("userfield[idcard]", idcard));
					paramlist.add(new BasicNameValuePair("message", message));
					response = mApi.joinActivity(mTid, paramlist, mContext);
					break;
				default:
					break;
				}
				// Any action code, including unknown ones, counts as success when nothing throws.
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
					ensureUi(field);
					break;
				case 1:
					// On success it shows a toast, broadcasts the refresh action so listening
					// screens reload, then closes this form.
					NotificationsUtil.ToastMessage(getBaseContext(), "报名成功");
					sendBroadcast(new Intent("cn.com.elrotor.cs.intent.action.refresh"));
					finish();
					break;
				default:
					break;
				}
			}
			else if (mAction == 0 || (mAction == 1 && (response == null || TextUtils.isEmpty(response.getMessage()))))
			{
				// A failure toast appears for any failed load. For a failed submit it appears only
				// when response is null or carries an empty message, so a stored response with
				// text suppresses it.
				NotificationsUtil.ToastReasonForFailure(getBaseContext(), mReason);
			}
			// Errors from dismissing are swallowed, so a dialog that can no longer be dismissed
			// does not crash the callback.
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
		setContentView(R.layout.huodong_join);
		mContext = this;
		mMAPP = (MainApplication) getApplication();
		mApi = mMAPP.getApi();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Without the extra, mTid stays at the int default 0 and is used as is.
		if (getIntent().hasExtra("intent_extra_tid"))
		{
			mTid = getIntent().getIntExtra("intent_extra_tid", 0);
		}
		linkUiVar();
		bindListener();
		ensureUi();

		// Loads the field settings; the form keeps its layout defaults until ensureUi(VocField)
		// runs.
		new MyAsyncTask(0).execute();
	}

	private void linkUiVar()
	{
		btn_back = (Button) findViewById(R.id.toolbar_back);
		btn_submit = (Button) findViewById(R.id.toolbar_submit);
		join_btn_submit = (Button) findViewById(R.id.join_btn_submit);

		edit_name = (EditText) findViewById(R.id.huodong_edit_name);
		edit_mobile = (EditText) findViewById(R.id.huodong_edit_phone);
		// Forces a numeric keyboard for the phone field.
		edit_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit_idcard = (EditText) findViewById(R.id.huodong_edit_id);
		edit_message = (EditText) findViewById(R.id.huodong_edit_comment);
	}

	private void bindListener()
	{
		btn_back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				submit();
			}
		});
		join_btn_submit.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				submit();
			}
		});
	}

	private void ensureUi()
	{
	}

	/**
	 * A getter that returns null hides that field's whole frame; any other value, even an empty
	 * one, prefills the input. The message row is never hidden.
	 */
	private void ensureUi(VocField field)
	{
		if (field.getRealname() == null)
			findViewById(R.id.huodong_edit_name_frame).setVisibility(View.GONE);
		else
		{
			edit_name.setText(field.getRealname());
		}
		if (field.getMobile() == null)
			findViewById(R.id.huodong_edit_phone_frame).setVisibility(View.GONE);
		else
			edit_mobile.setText(field.getMobile());

		if (field.getIdcard() == null)
			findViewById(R.id.huodong_edit_id_frame).setVisibility(View.GONE);
		else
			edit_idcard.setText(field.getIdcard());
	}

	private void submit()
	{
		// Starts action 1, which sends the current text of all four inputs.
		new MyAsyncTask(1).execute();
	}

}
