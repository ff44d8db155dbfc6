/*
 * Loads a paged list of one of two item kinds (mType 1 or 2) into a pull-to-refresh list. Items
 * come from the API by sort 1 or 2, or from the local database for sort 4. The constructor starts
 * the first load. Pulling to refresh and tapping the trailing "get more" row start further loads,
 * each an AsyncTask tagged with an action code (1 first, 2 refresh, 3 more). Every load appends to
 * the shared mListItems in the background, then onPostExecute either rebuilds the whole adapter or
 * adds only the new rows, with mOffset and mPerpage picking each page.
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
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.sqlite.RestoreDbAdapter;
import cn.com.elrotor.cs.sqlite.StoreDbAdapter;
import cn.com.elrotor.cs.types.VocActivityList;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.widget.CListViewAdapter;
import cn.com.elrotor.cs.widget.CListViewParam;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;
import cn.com.elrotor.cs4android.HuodongViewActivity;
import cn.com.elrotor.cs4android.HuodongViewActivityPAD;
import cn.com.elrotor.cs4android.MainApplication;
import cn.com.elrotor.cs4android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HuodongListView {
	private final String TAG = "HuodongListView";

	private Activity mActivity;

	private int mType;
	private int mSort;

	private ArrayList<VocType> mListItems;
	/**
	 * Action code of the latest load (1, 2 or 3), set back to 0 when a task finishes; each task
	 * keeps its own copy in mAction.
	 */
	private int actionType = 0;

	/**
	 * Index of the first item of the next page; a refresh sets it back to 0 and each "load more"
	 * moves it by mPerpage.
	 */
	private int mOffset = 0;
	/**
	 * Page size; a sort 4 load overwrites it with the history count.
	 */
	private int mPerpage = 10;

	private Context mContext;

	private VocApi mApi;

	CListViewAdapter mAdapter;
	CListView_PullToRefresh mListview;
	/**
	 * One row of view parameters per loaded item, followed by the "get more" row.
	 */
	ArrayList<ArrayList<CListViewParam>> mDataList;

	public HuodongListView(CListView_PullToRefresh listview, Activity activity, int type, int sort) {
		mActivity = activity;
		mContext = activity.getBaseContext();
		mApi = ((MainApplication) activity.getApplication()).getApi();
		mListview = listview;
		mType = type;
		mSort = sort;
		// A refresh empties mListItems before loading from offset 0, so initListView afterwards
		// sees only the fresh page.
		mListview.setOnRefreshListener(new CListView_PullToRefresh.OnRefreshListener() {
			@Override
			public void onRefresh() {
				actionType = 2;
				mOffset = 0;
				mListItems.clear();
				new MyAsyncTask(actionType).execute();
			}
		});

		// Must exist before the first task runs, because doInBackground appends to it.
		mListItems = new ArrayList<VocType>();
		actionType = 1;
		new MyAsyncTask(actionType).execute();
	}

	/**
	 * Runs one load: fetches in the background, then updates the views on the UI thread according
	 * to mAction, reporting failure as a false result with the exception kept in mReason.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		protected void onPreExecute() {
			// Only the first load shows a blocking progress dialog; refresh and "load more" show
			// their progress inside the list.
			if (mAction == 1) {
				dialog = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title),
						mContext.getString(R.string.dialog_message));
				dialog.setCancelable(true);
			}
		}

		protected Boolean doInBackground(Void... params) {
			try {
				ArrayList<VocType> threads = null;
				if (mType == 1) {
					if (mSort == 1) {
						threads = mApi.getActivities(mOffset, mPerpage, mContext);
					} else if (mSort == 2) {
						threads = mApi.getHotActivities(mOffset, mPerpage, mContext);
					} else if (mSort == 4) {
						// The "history" preference sets how many stored items sort 4 reads: empty
						// or "1" gives 50, "0" gives 20, and any other value gives 100.
						String history = ((MainApplication) mActivity.getApplication()).getPreference("history");
						int count = 50;
						if(!TextUtils.isEmpty(history)&&!history.equalsIgnoreCase("1")){
							if(history.equalsIgnoreCase("0")){
								count=20;
							}else{
								count=100;
							}
						}
						// The assignment also stores the count in mPerpage, so a later "load more"
						// advances mOffset by it.
						threads = new RestoreDbAdapter(mContext)
								.restoreActivityList(mType, mOffset, mPerpage = count);
					}

				} else if (mType == 2) {
					if (mSort == 1) {
						threads = mApi.getTuangous(mOffset, mPerpage, mContext);
					} else if (mSort == 2) {
						threads = mApi.getHotTuangous(mOffset, mPerpage, mContext);
					} else if (mSort == 4) {
						String history = ((MainApplication) mActivity.getApplication()).getPreference("history");
						int count = 50;
						if(!TextUtils.isEmpty(history)&&!history.equalsIgnoreCase("1")){
							if(history.equalsIgnoreCase("0")){
								count=20;
							}else{
								count=100;
							}
						}
						threads = new RestoreDbAdapter(mContext)
								.restoreActivityList(mType, mOffset, mPerpage = count);
					}
				}

				// Items with an empty title are skipped. Every item must be a VocActivityList, or
				// the cast throws and the load is reported as failed.
				int m = threads.size();
				for (int i = 0; i < m; i++) {
					VocActivityList c = (VocActivityList) threads.get(i);
					if (!TextUtils.isEmpty(c.getTitle()))
						mListItems.add(c);
				}

				return true;
			} catch (Exception ex) {
				mReason = ex;

			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				switch (mAction) {
				case 1:
					// After a first load or a refresh, mListItems holds only the new page, so the
					// adapter is rebuilt from scratch.
					initListView(mListItems);
					break;
				case 2:
					initListView(mListItems);
					mListview.onRefreshComplete();
					break;
				case 3:// 加载更多
					// After "load more", mListItems holds old and new items, and only the rows
					// past the old count are added.
					moreListView(mListItems);
					break;
				}
				SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm E");
				String time = "最新刷新：" + dateformat.format(new Date(System.currentTimeMillis()));
				mListview.setLastUpdated(time);

			} else {
				// A failed refresh ends the refresh too, and the reason is shown.
				if (mAction == 2)
					mListview.onRefreshComplete();
				// A failed "load more" steps mOffset back and redraws its row.
				if (mAction == 3) {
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

	private int mResource;

	/**
	 * Rebuilds the adapter from every loaded item. It ends with one "get more" row, so
	 * mDataList.size() is always the item count plus one.
	 */
	private void initListView(ArrayList<VocType> mList) {

		mAdapter = new CListViewAdapter(mActivity, R.layout.list_item_huodong);

		mDataList = new ArrayList<ArrayList<CListViewParam>>();

		int i = 0;

		for (i = 0; i < mList.size(); i++) {
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			VocActivityList item = (VocActivityList) mList.get(i);

			CListViewParam v = new CListViewParam(R.id.list_item_huodong_picture, R.drawable.comiis_nofid);
			v.setItemTag(item.getPic());
			v.setImgAsync(true);
			v.setImgAsyncSize("135x135");
			LVP.add(v);

			LVP.add(new CListViewParam(R.id.list_item_huodong_title, item.getTitle()));
			LVP.add(new CListViewParam(R.id.list_item_huodong_time, "活动时间：" + item.getStarttimefrom()));
			LVP.add(new CListViewParam(R.id.list_item_huodong_signcount, "报名人数：" + item.getApplynum()));
			// The tid view holds the row's index in mListItems rather than an item id; the row
			// click listener reads it back to find the item.
			LVP.add(new CListViewParam(R.id.list_item_huodong_tid, i + ""));
			mDataList.add(LVP);

		}

		mAdapter.setGetMoreResource(R.layout.list_item_getmore);
		ArrayList<CListViewParam> getMoreLVP = new ArrayList<CListViewParam>();
		getMoreLVP.add(new CListViewParam(R.id.list_item_getmore_title, "查看更多帖子..."));
		mDataList.add(getMoreLVP);

		mAdapter.setData(mDataList);
		mAdapter.ItemViewEmptyInvisible = true;

		mAdapter.setGetMoreClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressBar pbar = (ProgressBar) v.findViewById(R.id.list_item_getmore_progress);
				pbar.setVisibility(View.VISIBLE);
				TextView tv = (TextView) v.findViewById(R.id.list_item_getmore_title);
				tv.setText("正在加载...");
				actionType = 3;
				// The offset moves by one page (10, or the history count for sort 4) before the
				// next request, so the second "load more" asks for offset 20 in the latest list.
				mOffset += mPerpage;
				new MyAsyncTask(actionType).execute();
			}
		});

		mAdapter.setOnclickLinstener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv = (TextView) v.findViewById(R.id.list_item_huodong_tid);
				int i = StringFormatters.str2int(tv.getText().toString());

				// str2int is assumed to give a negative value for unparsable text, and such rows
				// are ignored, as are rows past the list (cleared by a refresh).
				if (i >= 0 && i < mListItems.size()) {
					VocActivityList item = (VocActivityList) mListItems.get(i);
					if (item != null) {
						// Saves the tapped item with its type in the local database before opening
						// it.
						new StoreDbAdapter(mContext).create(item, mType);
						openHuodongView(item.getTid(), item.getTitle(), item.getPic());
					}
				}
			}
		});

		mListview.setDividerHeight(1);
		
		// 定义一个itemsimpleadpter
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> hashmap = new HashMap<String, Object>();
		// The same map object is added seven times, so all seven rows show value 0 and empty text.
		for (i = 0; i < 7; i++) {

			hashmap.put("itemsrc", 0);
			hashmap.put("itemname", "");

			list.add(hashmap);
		}

		// With no items, the placeholder adapter replaces mAdapter, so no "get more" row appears
		// and only a pull-to-refresh can load again.
		if (mListItems.size() == 0) {

			SimpleAdapter simpleAdapter = new SimpleAdapter(mContext, list, R.layout.simpleadpter,
					new String[] { "itemsrc", "itemname" }, new int[] { R.id.text1, R.id.text2 });

			mListview.setAdapter(simpleAdapter);
			if (Preferences.DEBUG)
				Log.e(TAG, "add more");
		} else {
			mListview.setAdapter(mAdapter);
		}
	}

	/**
	 * Inserts rows for the items past the old count just before the trailing "get more" row, which
	 * stays last. mDataList.size() - 1 is the old item count, so with 10 rows shown and 20 items
	 * loaded, indexes 10 to 19 are added, each tid matching its mListItems index.
	 */
	private void moreListView(ArrayList<VocType> mList) {

		int i = mDataList.size() - 1;
		int m = mList.size();
		for (; i < m; i++) {
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			VocActivityList item = (VocActivityList) mList.get(i);
			CListViewParam v = new CListViewParam(R.id.list_item_huodong_picture, R.drawable.comiis_nofid);
			v.setItemTag(item.getPic());
			v.setImgAsync(true);
			v.setImgAsyncSize("135x135");
			LVP.add(v);

			LVP.add(new CListViewParam(R.id.list_item_huodong_title, item.getTitle()));
			LVP.add(new CListViewParam(R.id.list_item_huodong_time, "活动时间：" + item.getStarttimefrom()));
			LVP.add(new CListViewParam(R.id.list_item_huodong_signcount, "报名人数：" + item.getApplynum()));
			LVP.add(new CListViewParam(R.id.list_item_huodong_tid, i + ""));
			mDataList.add(i, LVP);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the tablet or phone detail screen by Preferences.ISPAD. The id is passed as an int via
	 * str2int, with title, picture and mType as extras.
	 */
	private void openHuodongView(String id, String title, String pic) {
		Intent intent = new Intent();
		
		if(Preferences.ISPAD){
			intent.setClass(mContext, HuodongViewActivityPAD.class);	
		}else{
			intent.setClass(mContext, HuodongViewActivity.class);
		}
		intent.putExtra("intent_extra_tid", StringFormatters.str2int(id));
		intent.putExtra("intent_extra_title", title);
		intent.putExtra("intent_extra_pic", pic);
		intent.putExtra("intent_extra_type", mType);
		mActivity.startActivity(intent);
	}

}
