/*
 * Loads a page of activities or group-buys for one type and sort on a background task and shows
 * them as grid cells, followed by a get-more cell. Every load appends the titled results to
 * mListItems. The first load builds the adapter through initGridView; later loads insert just the
 * new cells through moreGridView. mOffset and mPerpage are shared by the task and the get-more
 * click: the click advances mOffset before loading, and a failed load steps it back. Tapping a
 * cell stores that item locally and opens its detail screen.
 */
package cn.com.elrotor.cs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.sqlite.RestoreDbAdapter;
import cn.com.elrotor.cs.sqlite.StoreDbAdapter;
import cn.com.elrotor.cs.types.VocActivityList;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.widget.CListViewAdapter;
import cn.com.elrotor.cs.widget.CListViewParam;
import cn.com.elrotor.cs4android.HuodongViewActivity;
import cn.com.elrotor.cs4android.HuodongViewActivityPAD;
import cn.com.elrotor.cs4android.MainApplication;
import cn.com.elrotor.cs4android.R;

import java.util.ArrayList;

/**
 * The grid version of HuodongListView: activities (type 1) or group-buys (type 2), sort 1 latest,
 * 2 hot or 4 local history, in a GridView of list_item_huodong_grid cells with a "get more" cell
 * last. It loads at once.
 */
public class HuodongGridView {

	private Activity mActivity;
	private Context mContext;
	private VocApi mApi;

	private int mType;
	private int mSort;
	private int mOffset = 0;
	private int mPerpage = 10;

	/**
	 * Every item loaded so far, in display order; each cell's hidden index points into this list.
	 */
	private ArrayList<VocType> mListItems;
	private ProgressDialog dialog;

	CListViewAdapter mAdapter;
	GridView mGridview;
	ArrayList<ArrayList<CListViewParam>> mDataList;

	public HuodongGridView(GridView gridview, Activity activity, int type, int sort) {
		mActivity = activity;
		mContext = activity.getBaseContext();
		mApi = ((MainApplication) activity.getApplication()).getApi();
		mGridview = gridview;
		mType = type;
		mSort = sort;

		mListItems = new ArrayList<VocType>();
		// The first page is fetched straight from the constructor, so the grid fills without any
		// further call.
		new MyAsyncTask(1).execute();
	}

	/** mAction is 1 for the first load (with a progress dialog) and 3 for "load more". */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private int mAction;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		protected void onPreExecute() {
			if (mAction == 1) {
				dialog = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title),
						mContext.getString(R.string.dialog_message));
				dialog.setCancelable(true);
			}
		}

		protected Boolean doInBackground(Void... params) {
			try {
				ArrayList<VocType> threads = null;
				// For any sort other than 1, 2 or 4, threads stays null, the size call below
				// throws into the catch, and the task reports failure.
				if (mSort == 1) {
					threads = mType == 1 ? mApi.getActivities(mOffset, mPerpage, mContext)
							: mApi.getTuangous(mOffset, mPerpage, mContext);
				} else if (mSort == 2) {
					threads = mType == 1 ? mApi.getHotActivities(mOffset, mPerpage, mContext)
							: mApi.getHotTuangous(mOffset, mPerpage, mContext);
				} else if (mSort == 4) {
					// Same history size rule as HuodongListView: empty or "1" 50, "0" 20, else 100;
					// "get more" then moves on by that many rows.
					String history = ((MainApplication) mActivity.getApplication()).getPreference("history");
					int count = 50;
					if (!TextUtils.isEmpty(history) && !history.equalsIgnoreCase("1")) {
						if (history.equalsIgnoreCase("0")) {
							count = 20;
						} else {
							count = 100;
						}
					}
					// The assignment also sends count as the limit, replacing the page size of 10
					// for this load and every later one.
					threads = new RestoreDbAdapter(mContext).restoreActivityList(mType, mOffset, mPerpage = count);
				}

				int m = threads.size();
				for (int i = 0; i < m; i++) {
					// The cast expects each result to be a VocActivityList. Items without a title
					// are skipped, so the grid can hold fewer cells than the rows returned.
					VocActivityList c = (VocActivityList) threads.get(i);
					if (!TextUtils.isEmpty(c.getTitle()))
						mListItems.add(c);
				}
				return true;
			} catch (Exception ex) {
			}
			return false;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				// mListItems holds every page, so both paths receive the full list; moreGridView
				// picks out only the new tail.
				if (mAction == 1)
					initGridView(mListItems);
				else
					moreGridView(mListItems);
			} else if (mAction == 3) {
				// A failed "load more" steps mOffset back and redraws its row.
				mOffset -= mPerpage;
				mAdapter.notifyDataSetChanged();
			}
			try {
				if (mAction == 1)
					dialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}

	private ArrayList<CListViewParam> itemParams(VocActivityList item, int i) {
		ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
		CListViewParam v = new CListViewParam(R.id.list_item_huodong_picture, R.drawable.comiis_nofid);
		v.setItemTag(item.getPic());
		// The picture URL in the item tag loads asynchronously at 135x135, with comiis_nofid shown
		// until it arrives.
		v.setImgAsync(true);
		v.setImgAsyncSize("135x135");
		LVP.add(v);
		LVP.add(new CListViewParam(R.id.list_item_huodong_title, item.getTitle()));
		// The hidden tid view holds the index into mListItems, read back on a tap.
		LVP.add(new CListViewParam(R.id.list_item_huodong_tid, i + ""));
		return LVP;
	}

	private void initGridView(ArrayList<VocType> mList) {
		mAdapter = new CListViewAdapter(mActivity, R.layout.list_item_huodong_grid);
		mDataList = new ArrayList<ArrayList<CListViewParam>>();
		for (int i = 0; i < mList.size(); i++) {
			mDataList.add(itemParams((VocActivityList) mList.get(i), i));
		}

		mAdapter.setGetMoreResource(R.layout.list_item_getmore);
		ArrayList<CListViewParam> getMoreLVP = new ArrayList<CListViewParam>();
		getMoreLVP.add(new CListViewParam(R.id.list_item_getmore_title, "查看更多..."));
		// The get-more row is always the last entry of mDataList, and moreGridView relies on that.
		mDataList.add(getMoreLVP);

		mAdapter.setData(mDataList);
		mAdapter.ItemViewEmptyInvisible = true;

		mAdapter.setGetMoreClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressBar pbar = (ProgressBar) v.findViewById(R.id.list_item_getmore_progress);
				pbar.setVisibility(View.VISIBLE);
				TextView tv = (TextView) v.findViewById(R.id.list_item_getmore_title);
				tv.setText("正在加载...");
				// Advanced before the load starts; onPostExecute subtracts it again if the load
				// fails, so a retry asks for the same page.
				mOffset += mPerpage;
				new MyAsyncTask(3).execute();
			}
		});

		mAdapter.setOnclickLinstener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView tv = (TextView) v.findViewById(R.id.list_item_huodong_tid);
				int i = StringFormatters.str2int(tv.getText().toString());
				// str2int gives -1 for unreadable text, so the range check also rejects such
				// cells.
				if (i >= 0 && i < mListItems.size()) {
					VocActivityList item = (VocActivityList) mListItems.get(i);
					// Stored locally first, which feeds the sort 4 history.
					new StoreDbAdapter(mContext).create(item, mType);
					openHuodongView(item.getTid(), item.getTitle(), item.getPic());
				}
			}
		});

		mGridview.setAdapter(mAdapter);
	}

	/** Inserts the newly loaded items before the "get more" cell. */
	private void moreGridView(ArrayList<VocType> mList) {
		// mDataList holds one cell per shown item plus get-more, so size minus one is the number
		// shown. With 10 shown and 8 new items, i runs from 10 to 17, and each insert at i lands
		// before get-more, which ends at index 18.
		for (int i = mDataList.size() - 1; i < mList.size(); i++) {
			mDataList.add(i, itemParams((VocActivityList) mList.get(i), i));
		}
		mAdapter.notifyDataSetChanged();
	}

	private void openHuodongView(String id, String title, String pic) {
		Intent intent = new Intent();
		// ISPAD is false in this build, so HuodongViewActivity is opened.
		if (Preferences.ISPAD) {
			intent.setClass(mContext, HuodongViewActivityPAD.class);
		} else {
			intent.setClass(mContext, HuodongViewActivity.class);
		}
		intent.putExtra("intent_extra_tid", StringFormatters.str2int(id));
		intent.putExtra("intent_extra_title", title);
		intent.putExtra("intent_extra_pic", pic);
		intent.putExtra("intent_extra_type", mType);
		mActivity.startActivity(intent);
	}
}
