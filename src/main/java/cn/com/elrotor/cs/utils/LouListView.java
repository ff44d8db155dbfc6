/*
 * Shows the posts of one topic page by page. Each page of mPerpage posts is fetched on a
 * background task and appended to mListItems, which LouAdapter renders. load starts a task: a
 * first load restarts from offset 0 and bumps mGeneration, so results from older tasks are ignored
 * when they arrive; later loads start at the number of posts already held. afterLoad runs after
 * every result and updates the footer text. While scrollBottom is pending, it keeps loading pages
 * until none remain and then jumps to the last post.
 */
package cn.com.elrotor.cs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.parsers.VocThreadParser;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.types.VocThread;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs4android.MainApplication;
import cn.com.elrotor.cs4android.R;
import cn.com.elrotor.cs4android.TopicPostEditActivity;

import java.util.ArrayList;

/**
 * The posts ("floors") of one topic, a page at a time. mType goes to the API as its type: 0 all
 * posts, 1 or 3 the starter's only. The header shows the subject, the footer loads the next page.
 * Each row has a reply button that opens the editor as a reply to that post.
 */
public class LouListView {

	private Activity mActivity;
	private Context mContext;
	private MainApplication mApp;
	private VocApi mApi;
	private ListView mListview;

	private int mType;
	private int mTid;
	private int mPerpage = 20;

	private ArrayList<VocThread> mListItems = new ArrayList<VocThread>();
	private LouAdapter mAdapter;
	private TextView mHeaderTitle;
	private TextView mFooterTitle;

	/**
	 * True while a task runs; the footer click and scrollBottom check it so they do not start a
	 * second load.
	 */
	private boolean mLoading = false;
	/**
	 * Whether the server has more posts; recomputed after each successful load.
	 */
	private boolean mHasMore = true;
	/**
	 * Set by scrollBottom; cleared once the last post is shown or a load fails.
	 */
	private boolean mScrollBottom = false;
	// Bumped by every reload, so a late result of an older load is dropped.
	private int mGeneration = 0;

	// "font": "0" large, empty or "1" middle, "2" small. "showimg": empty shows avatars, "no" not.
	private float mFontSize;
	private boolean mShowImg;

	public LouListView(ListView listview, Activity activity, int type, int tid) {
		mActivity = activity;
		mContext = activity.getBaseContext();
		mApp = (MainApplication) activity.getApplication();
		mApi = mApp.getApi();
		mListview = listview;
		mType = type;
		mTid = tid;

		String font = mApp.getPreference("font");
		if (TextUtils.isEmpty(font) || font.equals("1"))
			mFontSize = 16;
		else if (font.equals("0"))
			mFontSize = 20;
		else
			mFontSize = 14;
		mShowImg = TextUtils.isEmpty(mApp.getPreference("showimg"));

		LayoutInflater inflater = LayoutInflater.from(activity);
		View header = inflater.inflate(R.layout.list_item_louheader, mListview, false);
		mHeaderTitle = (TextView) header.findViewById(R.id.list_item_louheader_title);
		View footer = inflater.inflate(R.layout.list_item_loufooter, mListview, false);
		mFooterTitle = (TextView) footer.findViewById(R.id.list_item_loufooter_title);
		footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!mLoading && mHasMore)
					load(false);
			}
		});
		// Both views are added before setAdapter and as non-selectable, so post rows start at the
		// header count.
		mListview.addHeaderView(header, null, false);
		mListview.addFooterView(footer, null, false);
		mAdapter = new LouAdapter();
		mListview.setAdapter(mAdapter);

		load(true);
	}

	/** Switches between all posts (0) and the starter's (1 or 3) and loads from the first page. */
	public void updateType(int type) {
		mType = type;
		load(true);
	}

	/**
	 * Shows the last post: pages still on the server are loaded first (also after a load in
	 * progress), then the list scrolls to its end.
	 */
	public void scrollBottom() {
		mScrollBottom = true;
		if (!mLoading)
			afterLoad();
	}

	private void load(boolean first) {
		// Only a reload starts a new generation. A get-more keeps the current one, so a reload
		// started in the meantime makes that get-more's result stale.
		if (first)
			mGeneration++;
		mLoading = true;
		mFooterTitle.setText("正在加载...");
		// The type is captured now, so calling updateType while a task runs does not change what
		// that task fetches. With 40 posts held, a get-more starts at 40.
		new MyAsyncTask(first, mGeneration, mType, first ? 0 : mListItems.size()).execute();
	}

	private void afterLoad() {
		mFooterTitle.setText(mHasMore ? "查看更多回复..." : "没有更多回复了");
		if (mScrollBottom) {
			if (mHasMore) {
				// Each finished page calls afterLoad again, so this loops page by page until
				// mHasMore is false.
				load(false);
			} else {
				mScrollBottom = false;
				// Header count plus post count minus one is the last post's list position: with
				// one header and 45 posts, that is 45.
				mListview.setSelection(mListview.getHeaderViewsCount() + mListItems.size() - 1);
			}
		}
	}

	private class MyAsyncTask extends AsyncTask<Void, Void, ArrayList<VocType>> {
		private boolean mFirst;
		private int mGen;
		private int mTaskType;
		private int mStart;
		private int mTotal;
		private Exception mReason;
		private ProgressDialog mDialog;

		public MyAsyncTask(boolean first, int gen, int type, int start) {
			mFirst = first;
			mGen = gen;
			mTaskType = type;
			mStart = start;
		}

		protected void onPreExecute() {
			if (mFirst) {
				mDialog = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title),
						mContext.getString(R.string.dialog_message));
				mDialog.setCancelable(true);
			}
		}

		protected ArrayList<VocType> doInBackground(Void... params) {
			try {
				VocResponse response = mApi.getRawThreadComments(mTid, mTaskType, mStart, mPerpage, mContext);
				mTotal = response.getTotal();
				return response.parse(new VocThreadParser());
			} catch (Exception ex) {
				// Kept for the failure toast in onPostExecute.
				mReason = ex;
			}
			return null;
		}

		protected void onPostExecute(ArrayList<VocType> result) {
			try {
				// The dialog closes before the generation check, so a stale first load still
				// removes its own dialog.
				if (mDialog != null)
					mDialog.dismiss();
			} catch (Exception ex) {
			}
			if (mGen != mGeneration)
				return;
			mLoading = false;
			if (result == null) {
				// A failed page ends a pending scrollBottom, so afterLoad does not keep loading.
				mScrollBottom = false;
				NotificationsUtil.ToastReasonForFailure(mActivity, mReason);
			} else {
				// A reload replaces the list; a get-more appends to it.
				if (mFirst)
					mListItems.clear();
				// Posts are appended in page order. With a server total of 45 and pages of 20,
				// mHasMore comes out true after 20 and 40 posts and false at 45.
				for (VocType t : result)
					mListItems.add((VocThread) t);
				// With a total from the server it decides; without one a short page is the last.
				mHasMore = mTotal > 0 ? mListItems.size() < mTotal : result.size() >= mPerpage;
				// Only a reload sets the header, and it uses the first post's subject.
				if (mFirst && mListItems.size() > 0 && !TextUtils.isEmpty(mListItems.get(0).getSubject()))
					mHeaderTitle.setText(StringFormatters.unescapeHTML(mListItems.get(0).getSubject()));
				mAdapter.notifyDataSetChanged();
			}
			// Runs after failures too, so the footer text always leaves the loading state.
			afterLoad();
		}
	}

	private class LouAdapter extends BaseAdapter {
		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(mActivity).inflate(R.layout.list_item_lou, parent, false);
			// The floor label shown for this row is position plus 1.
			final VocThread item = mListItems.get(position);

			ImageView avatar = (ImageView) row.findViewById(R.id.list_item_lou_avatar);
			// Avatars load at 80x80, and only when showimg is empty.
			if (mShowImg)
				new AsyncUpdateImageView(mActivity, avatar, "80x80", item.getAvatar(), false);
			((TextView) row.findViewById(R.id.list_item_lou_nickname)).setText(item.getUsername());
			((TextView) row.findViewById(R.id.list_item_lou_creatat)).setText(item.getPostdate());
			((TextView) row.findViewById(R.id.list_item_lou_index)).setText((position + 1) + "楼");
			TextView content = (TextView) row.findViewById(R.id.list_item_lou_content);
			content.setTextSize(mFontSize);
			content.setText(Html.fromHtml(item.getContent()));

			row.findViewById(R.id.list_item_lou_reply).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mApp.isLoginWithAlert(mActivity)) {
						Intent intent = new Intent();
						intent.setClass(mActivity, TopicPostEditActivity.class);
						intent.putExtra("intent_extra_tid", mTid);
						intent.putExtra("intent_extra_pid", item.getPid());
						intent.putExtra("intent_extra_type", "isReplyTopic");
						mActivity.startActivity(intent);
					}
				}
			});
			return row;
		}
	}
}
