/*
 * Loads venues page by page into a plain list, either by keyword search or by the type, aid and
 * cid filters, and opens a tapped venue in a detail screen. Nothing loads until getVenues is
 * called, which resets the offset and the list and starts the first load. The trailing "get more"
 * row starts each next page. Each load is an AsyncTask with an action code (1 first, 2 more) that
 * appends to the shared mListItems in the background. onPostExecute then rebuilds the adapter for
 * action 1 or adds only the new rows for action 2.
 */
package cn.com.elrotor.cs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.types.VocVenue;
import cn.com.elrotor.cs.widget.CListViewAdapter;
import cn.com.elrotor.cs.widget.CListViewParam;
import cn.com.elrotor.cs4android.AppLifeViewActivity;
import cn.com.elrotor.cs4android.MainApplication;
import cn.com.elrotor.cs4android.R;

import java.util.ArrayList;

public class LifeListView {
	private final String TAG = "LifeListView";

	private Activity mActivity;
	private int mType;
	private int mAid;
	private int mCid;
	private String mKeywords;

	private int mForumID;

	private int mResource;
	private ArrayList<VocType> mListItems;
	private int actionType = 0;

	private int mOffset = 0;
	private int mPerpage = 10;

	private Context mContext;

	private VocApi mApi;

	CListViewAdapter mAdapter;
	ListView mListview;
	ArrayList<ArrayList<CListViewParam>> mDataList;

	public LifeListView(ListView listview, Activity activity, int type) {
		mActivity = activity;
		mContext = activity.getBaseContext();
		mApi = ((MainApplication) activity.getApplication()).getApi();
		mListview = listview;
		mType = type;

		mListItems = new ArrayList<VocType>();
	}

	/**
	 * Type is 0 until getVenues sets one.
	 */
	public LifeListView(ListView listview, Activity activity) {
		this(listview, activity, 0);

	}

	/**
	 * Non-empty keywords make this and every later page a search that ignores type, aid and cid;
	 * empty or null keywords use the filters.
	 */
	public void getVenues(int type, int aid, int cid, String keywords) {
		this.mType = type;
		this.mAid = aid;
		this.mCid = cid;
		this.mKeywords = keywords;
		actionType = 1;
		mOffset = 0;
		mListItems.clear();
		new MyAsyncTask(actionType).execute();
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		/**
		 * Only the first page shows a blocking progress dialog; "load more" shows its progress in
		 * the row.
		 */
		protected void onPreExecute() {
			if (mAction == 1) {
				dialog = ProgressDialog.show(mActivity,
						mContext.getString(R.string.dialog_title),
						mContext.getString(R.string.dialog_message));
				dialog.setCancelable(true);
			}
		}

		protected Boolean doInBackground(Void... params) {
			try {
				ArrayList<VocType> venues;
				if(!TextUtils.isEmpty(mKeywords))
					venues = mApi.searchVenues(mKeywords, mOffset, mPerpage,mContext);
				else
					venues = mApi.getVenues(mType, mAid, mCid, mOffset,mPerpage, mContext);

				// Every result must be a VocVenue, or the cast throws and the load is reported as
				// failed.
				int m = venues.size();
				for (int i = 0; i < m; i++) {
					VocVenue c = (VocVenue) venues.get(i);
					Log.e(TAG, "got title:" + c.getName());
					mListItems.add(c);
				}

				return true;
			} catch (Exception ex) {
				mReason = ex;
				ex.printStackTrace();
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				switch (mAction) {
				case 1:
					// For action 1, mListItems holds only the new page, so the adapter is rebuilt
					// from scratch.
					initListView(mListItems);
					break;
				case 2:// 加载更多
					// For action 2, mListItems holds old and new venues, and only the rows past
					// the old count are added.
					moreListView(mListItems);
					break;
				}
			} else {
				// A failed "load more" steps mOffset back and redraws its row; the reason is shown.
				if (mAction == 2) {
					mOffset -= mPerpage;
					mAdapter.notifyDataSetChanged();
				}
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}
			actionType = 0;
			// Any exception from dismiss is swallowed, so it cannot escape onPostExecute.
			try {
				if (mAction == 1)
					dialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	private ProgressDialog dialog;

	private void initListView(ArrayList<VocType> mList) {

		mAdapter = new CListViewAdapter(mContext, R.layout.list_item_life);

		mDataList = new ArrayList<ArrayList<CListViewParam>>();

		int i = 0;

		for (i = 0; i < mList.size(); i++) {
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			VocVenue item = (VocVenue) mList.get(i);

			LVP.add(new CListViewParam(R.id.list_item_life_title, item
					.getName()));
			LVP.add(new CListViewParam(R.id.list_item_life_address, "["+item.getArea()+"]"
					+ item.getAddress()));
			// The tid view holds the row's index in mListItems; the click listener reads it back
			// to find the venue.
			LVP.add(new CListViewParam(R.id.list_item_life_tid, i + ""));
			mDataList.add(LVP);

		}

		mAdapter.setGetMoreResource(R.layout.list_item_getmore);
		ArrayList<CListViewParam> getMoreLVP = new ArrayList<CListViewParam>();
		getMoreLVP.add(new CListViewParam(R.id.list_item_getmore_title,
				"查看更多商家"));
		// The "get more" row is always last, so mDataList.size() is the venue count plus one,
		// which moreListView relies on.
		mDataList.add(getMoreLVP);

		mAdapter.setData(mDataList);
		mAdapter.ItemViewEmptyInvisible = true;

		mAdapter.setGetMoreClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressBar pbar = (ProgressBar) v
						.findViewById(R.id.list_item_getmore_progress);
				pbar.setVisibility(View.VISIBLE);
				TextView tv = (TextView) v
						.findViewById(R.id.list_item_getmore_title);
				tv.setText("正在加载...");
				// The offset moves one page forward before the request; onPostExecute moves it
				// back if the load fails.
				mOffset += mPerpage;
				actionType = 2;
				new MyAsyncTask(actionType).execute();
			}
		});

		mAdapter.setOnclickLinstener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv = (TextView) v
						.findViewById(R.id.list_item_life_tid);
				int i = StringFormatters.str2int(tv.getText().toString());
				// Rows past the list (cleared by a new search that failed) are ignored.
				if (i >= 0 && i < mListItems.size()) {
					VocVenue item = (VocVenue) mListItems.get(i);
					if (item != null) {
						openLifeView(item);
					}
				}
			}
		});

		mListview.setDividerHeight(0);
		mListview.setAdapter(mAdapter);
	}

	/**
	 * The venue itself travels in the intent; on tablets the intent goes to the application's
	 * PushDetailView instead of starting an activity.
	 */
	private void openLifeView(VocVenue item) {
		Intent intent = new Intent();
		intent.setClass(mContext, AppLifeViewActivity.class);
		intent.putExtra("intent_extra_venue", item);
		if(Preferences.ISPAD)
			((MainApplication) mActivity.getApplication()).PushDetailView("AppLifeViewActivity", intent);
		else
			mActivity.startActivity(intent);
	}

	/**
	 * Appends the new items before the trailing "get more" row. It starts at the old item count,
	 * which is mDataList size minus one. For example, size 11 and 20 items gives indexes 10 to 19.
	 */
	private void moreListView(ArrayList<VocType> mList) {

		int i = mDataList.size() - 1;
		int m = mList.size();
		// The loop stops at the new venue count, so a page that returned nothing adds no rows.
		for (; i < m; i++) {
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			VocVenue item = (VocVenue) mList.get(i);

			LVP.add(new CListViewParam(R.id.list_item_life_title, item
					.getName()));
			LVP.add(new CListViewParam(R.id.list_item_life_address, "["+item.getArea()+"]"
					+ item.getAddress()));
			
			LVP.add(new CListViewParam(R.id.list_item_life_tid, i + ""));
			mDataList.add(i, LVP);
		}

		mAdapter.notifyDataSetChanged();
	}

}
