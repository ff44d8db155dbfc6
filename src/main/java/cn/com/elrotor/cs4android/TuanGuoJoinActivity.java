/*
 * Shows a join form for the item whose id arrives in the "intent_extra_tid" extra, first loading
 * which contact fields to show and then posting the filled form with a list of type/number rows.
 * onCreate wires the views and listeners, then runs MyAsyncTask with action 0 to fetch a VocField,
 * which onPostExecute hands to ensureUi(VocField). Rows are added through a reusable dialog into
 * tuangou_itemslist_view, which holds at most five. submit refuses an empty list; otherwise action
 * 1 reads every row back out of its views and sends them as indexed pairs. On success it
 * broadcasts a refresh intent and closes.
 */
package cn.com.elrotor.cs4android;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocField;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.NotificationsUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TuanGuoJoinActivity extends ActivityGroup{
	private final String TAG = "TuanGuoJoinActivity";
	MainApplication mMAPP;
	Context mContext;
	Button btn_back;
	Button btn_submit;
	Button join_btn_submit;
	/**
	 * Id passed to both API calls; stays 0 when the extra is absent.
	 */
	int mTid;
	
	/**
	 * Shared by every MyAsyncTask run: onPreExecute replaces it and onPostExecute dismisses it.
	 */
	private ProgressDialog dialog;
	private VocApi mApi;
	
	/**
	 * Written in doInBackground and read in onPostExecute; field by action 0, response by action
	 * 1.
	 */
	VocField field;
	VocResponse response;
	
	EditText tuangou_edit_name;
	EditText tuangou_edit_phone;
	EditText tuangou_edit_qq;
	EditText tuangou_edit_comment;
	TextView tuangou_items;
	ImageView tuangou_add_item;
	LinearLayout tuangou_itemslist_view;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.tuangou_join);
		mContext = this;
		
		mMAPP = (MainApplication) this.getApplication();
		mApi = mMAPP.getApi();

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		if (getIntent().hasExtra("intent_extra_tid")) {
			mTid = getIntent().getIntExtra("intent_extra_tid", 0);
		}

		// Views must be looked up before bindListener and the load task, since both dereference
		// them.
		linkUiVar();
		bindListener();
		ensureUi();

		// Action 0 fetches the field configuration that decides which contact frames stay visible.
		MyAsyncTask pre = new MyAsyncTask(0);
		pre.execute();
	}

	private void linkUiVar() {
		btn_back = (Button) findViewById(R.id.toolbar_back);
		btn_submit = (Button) findViewById(R.id.toolbar_submit);
		
		join_btn_submit = (Button)findViewById(R.id.join_btn_submit);

		// 团购信息
		tuangou_edit_name = (EditText) findViewById(R.id.tuangou_edit_name);
		tuangou_edit_phone = (EditText) findViewById(R.id.tuangou_edit_phone);
		tuangou_edit_phone.setInputType(InputType.TYPE_CLASS_NUMBER);
		tuangou_edit_qq = (EditText) findViewById(R.id.tuangou_edit_qq);
		tuangou_edit_comment = (EditText) findViewById(R.id.tuangou_edit_comment);
		tuangou_items = (TextView) findViewById(R.id.tuangou_items);
		tuangou_add_item = (ImageView) findViewById(R.id.tuangou_add_item);
		tuangou_itemslist_view = (LinearLayout)findViewById(R.id.tuangou_itemslist_view);
	}

	private void bindListener() {
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		join_btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		// The label and the add icon open the same dialog.
		tuangou_items.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuildEditDialog(TuanGuoJoinActivity.this);
				
			}
		});
		tuangou_add_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuildEditDialog(TuanGuoJoinActivity.this);
			}
		});
	}

	/**
	 * A null value hides the whole frame; a non-null value pre-fills the field. submit still sends
	 * all three userfield keys, so a hidden field is sent with whatever text its EditText holds.
	 */
	private void ensureUi(VocField item) {

		if (item.getRealname() == null) {
			findViewById(R.id.tuangou_edit_name_frame).setVisibility(View.GONE);
		} else {
			tuangou_edit_name.setText(item.getRealname());
		}

		if (item.getMobile() == null) {
			findViewById(R.id.tuangou_edit_phone_frame).setVisibility(View.GONE);
		} else {
			tuangou_edit_phone.setText(item.getMobile());
		}

		if (item.getQQ() == null) {
			findViewById(R.id.tuangou_edit_qq_frame).setVisibility(View.GONE);
		} else {
			tuangou_edit_qq.setText(item.getQQ());
		}
	}

	private void ensureUi() {
	}

	private void submit() {
		// An empty row list stops here with an alert and no request.
		if (tuangou_itemslist_view.getChildCount() == 0) {
			String title = "请添加团品";
			String message = "没有团品信息,请填写完整";
			AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}});
			builder.create().show();
		} else {
			MyAsyncTask task = new MyAsyncTask(1);
			task.execute();
		}
	}

	private class MyAsyncTask extends
			AsyncTask<Void, Void, Boolean> {
		
		// 0: load the form fields, 1: submit the registration
		private int mAction;
		/**
		 * Set only when doInBackground throws; used for the failure toast.
		 */
		private Exception mReason;
		public MyAsyncTask(int action) {
			mAction = action;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(TuanGuoJoinActivity.this,
					getString(R.string.dialog_title),
					getString(R.string.dialog_message));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			// Any exception from either action ends in the catch, so onPostExecute receives false.
			try {
				switch(mAction) {
				case 0:
					field = (VocField) mApi.getTuangouFields(mTid, mContext);
					break;
				case 1:
					String name = tuangou_edit_name.getText().toString();
					String mobile = tuangou_edit_phone.getText().toString();
					String qq = tuangou_edit_qq.getText().toString();
					String message = tuangou_edit_comment.getText().toString();
					List<NameValuePair> paramlist = new ArrayList<NameValuePair>();
					paramlist.add(new BasicNameValuePair("userfield[realname]", name));
					paramlist.add(new BasicNameValuePair("userfield[mobile]", mobile));
					paramlist.add(new BasicNameValuePair("userfield[qq]", qq));
					paramlist.add(new BasicNameValuePair("message", message));
					
					// Rows are numbered by their current child order. Two rows, "A" x "3" then "B"
					// x "1", give goodsadd[type][0]=A, goodsadd[num][0]=3, goodsadd[type][1]=B,
					// goodsadd[num][1]=1; after a deletion the remaining rows are renumbered from
					// 0.
					int m = tuangou_itemslist_view.getChildCount();
					for (int i = 0; i < m; i++) {
						View v = tuangou_itemslist_view.getChildAt(i);
						// The type and num views keep the raw values; the title view only shows
						// them combined.
						TextView type = (TextView)v.findViewById(R.id.list_item_tuangouitem_type);
						TextView num = (TextView)v.findViewById(R.id.list_item_tuangouitem_num);
						String mType = type.getText().toString();
						String mNum = num.getText().toString();
						Log.e(TAG,"got type num "+mType +mNum);
						paramlist.add(new BasicNameValuePair("goodsadd[type][" + i
								+ "]", mType));
						paramlist.add(new BasicNameValuePair("goodsadd[num][" + i
								+ "]", mNum));
					}

					response = mApi.joinTuangou(mTid, paramlist, mContext);
					break;
				default:
					break;
				}
				return true;
			} catch (Exception e) {
				mReason = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				switch(mAction) {
				case 0:
					ensureUi(field);
					break;
				case 1:
					NotificationsUtil.ToastMessage(getBaseContext(), "报名成功");
					// Other screens listening for this action can reload before this one closes.
					sendBroadcast(new Intent("cn.com.elrotor.cs.intent.action.refresh"));
					finish();
					break;
				default:
					break;
				}
			} else {
				// Only a failed submit shows a toast, and only when there is no response message.
				// A failed load shows nothing and leaves all three frames visible.
				if (mAction == 1) {
					if (response == null || TextUtils.isEmpty(response.getMessage())) {
						NotificationsUtil.ToastReasonForFailure(getBaseContext(), mReason);
					}
				}
			}
			
			// Dismiss is wrapped, so a failure here cannot stop onPostExecute.
			try {
				dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	private void Add_itemlistview(String itemName,String itemCount){
		// The check runs before adding, so the list never exceeds five rows; a sixth attempt shows
		// the alert and returns.
		if(tuangou_itemslist_view.getChildCount() >= 5){
			String title = "添加团品";
			String message = "sorry! 手机客户端一次最多支持5个团品，如需更多请访问 www.groupbuy.example";
			AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}});
			builder.create().show();
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached only by addView below.
		View lRow = inflater.inflate(R.layout.list_item_tuangouitem, null);
		TextView title = (TextView) lRow.findViewById(R.id.list_item_tuangouitem_title);
		TextView type = (TextView) lRow.findViewById(R.id.list_item_tuangouitem_type);
		TextView num = (TextView) lRow.findViewById(R.id.list_item_tuangouitem_num);
		type.setText(itemName);
		num.setText(itemCount);
		title.setText(itemName + " x " + itemCount);
		ImageView delimg = (ImageView) lRow.findViewById(R.id.list_item_tuangouitem_delete);
		// The tag holds this row, so each delete icon removes its own row.
		delimg.setTag(lRow);
		delimg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tuangou_itemslist_view.removeView((View)v.getTag());
				// The label is recounted after removal, e.g. from 3 rows to "(2)", or the
				// not-added text at 0.
				if (tuangou_itemslist_view.getChildCount() > 0) {
					tuangou_items.setText("团品信息：(" + tuangou_itemslist_view.getChildCount() +")");
				} else {
					tuangou_items.setText("团品信息：(尚未添加)");
				}
			}
		});
		
		tuangou_itemslist_view.addView(lRow);
		
		// The label shows the new count, e.g. a third row gives "(3)".
		if (tuangou_itemslist_view.getChildCount() > 0) {
			tuangou_items.setText("团品信息：(" + tuangou_itemslist_view.getChildCount() +")");
		} else {
			tuangou_items.setText("团品信息：(尚未添加)");
		}
		
	}
	/**
	 * Built once on first use and reused; edit_type and edit_num belong to this dialog.
	 */
	private Dialog dlgItemEditDialog = null;
	private EditText edit_type;
	private EditText edit_num;
	private Dialog BuildEditDialog(Context context) {
		if (dlgItemEditDialog == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View baseedit = inflater.inflate(R.layout.tuangou_edit_layout, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("添加团品信息");
			builder.setView(baseedit);
			
			edit_type = (EditText)baseedit.findViewById(R.id.tuangou_edit_type);
			edit_num = (EditText)baseedit.findViewById(R.id.tuangou_edit_num);

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String type = edit_type.getText().toString();
							String num = edit_num.getText().toString();
							// Values pass through unchecked, so empty type or number still makes a
							// row.
							Add_itemlistview(type,num);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			dlgItemEditDialog = builder.create();
		}
		
		// Cleared on every show because the same dialog instance keeps earlier input.
		edit_type.setText("");
		edit_num.setText("");
		dlgItemEditDialog.show();
		return dlgItemEditDialog;
	}

}
