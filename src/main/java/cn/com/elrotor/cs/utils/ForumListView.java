/*
 * Shows forum categories in a supplied ListView and keeps it in step with background loads: a
 * numbered action picks the API call, doInBackground fills the shared lists off the UI thread, and
 * onPostExecute rebuilds the adapter on the UI thread. Actions 1 to 4 fill mListItems for the
 * top-level list. Action 5 fills mChildListItems for an expanded group panel. The same items can
 * be drawn in a browse layout, where tapping opens ForumTopicListActivity or expands a group, or
 * an edit layout with per-row delete that removes favourites through DelAsyncTask. Failures set
 * needUpdate so that update() retries later.
 */
package cn.com.elrotor.cs.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocCategory;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.widget.CListViewAdapter;
import cn.com.elrotor.cs.widget.CListViewParam;
import cn.com.elrotor.cs4android.ForumTopicListActivity;
import cn.com.elrotor.cs4android.MainApplication;
import cn.com.elrotor.cs4android.R;

import java.util.ArrayList;

public class ForumListView {
	
	private final String TAG = "ForumListView";
	
	/**
	 * Action number passed to MyAsyncTask by search, update and reload; actions 1 to 4 fill
	 * mListItems.
	 */
	private int mType;
	private String mKeyword;
	/**
	 * Forum id of the group being expanded, set by showChildForum and read by action 5.
	 */
	private int mForumID;
	private View tappedView;
	private ArrayList<VocType> mListItems;
	private ArrayList<VocType> mChildListItems;
	private int mResource;
	private Activity mActivity;
	private Context mContext;
	private VocApi mApi;
	private ProgressDialog dialog;
	ListView mListview;
	CListViewAdapter mAdapter;
	LinearLayout mOpenChildView;
	/**
	 * -1 means no group has been expanded; otherwise it holds the expanded row's tag, which is
	 * copied into the adapter.
	 */
	int isOpenChildForumTag = -1;
	/**
	 * Set only when a load fails, so update() refetches only after a failure.
	 */
	private boolean needUpdate = false;
	boolean isEditing = false;
	
	public ForumListView(ListView lv, Activity activity, int type, 
			String keyword) {

		mActivity = activity;
		mContext = activity.getBaseContext();
		mListview = lv;
		mType = type;
		mKeyword = keyword;
		mApi = ((MainApplication) activity.getApplication()).getApi();
		mListItems = new ArrayList<VocType>();
		mChildListItems = new ArrayList<VocType>();
		
	}
	
	/**
	 * Search mode is action 4. With an empty or null keyword nothing is fetched until
	 * search(String) is called.
	 */
	public ForumListView(ListView lv, Activity activity, String keyword) {
		this(lv, activity, 4, keyword);
		this.search();
	}
	
	/**
	 * Starts loading the chosen action at once. There is no keyword here.
	 */
	public ForumListView(ListView lv, Activity activity, int type) {
		this(lv, activity, type, null);
		new MyAsyncTask(mType).execute();
	}
	
	public void search() {
		// An empty keyword is ignored, so the current list stays on screen.
		if (!TextUtils.isEmpty(this.mKeyword)) {
			new MyAsyncTask(mType).execute();	
		}
	}
	
	public void search(String keyword) {
		this.mKeyword = keyword;
		this.search();	
	}
	
	/**
	 * The flag is cleared whether or not a reload starts, so a second call does nothing until
	 * another failure.
	 */
	public void update() { 
		if (needUpdate) {
			new MyAsyncTask(mType).execute();
		}
		this.needUpdate = false;
	}
	
	
	
	/**
	 * isEditing is set even when the list is empty. In that case the browse adapter stays in place
	 * until items arrive.
	 */
	public void openEdit() {
		if (mListItems.size() > 0) {
			this.editListView(mListItems);
		}
		this.isEditing = true;
	}
	
	public void closeEdit() {
		if (mListItems.size() > 0) {
			this.initListView(mListItems);
		} 
		this.isEditing = false;
	}
	
	/**
	 * If items are cached, only the browse layout is rebuilt. Action 1 to 3 results are appended
	 * to mListItems without clearing it, so refetching only when the list is empty avoids
	 * duplicates.
	 */
	public void reload() {
		if (mListItems.size() > 0) {
			initListView(mListItems);
		} else {			
			new MyAsyncTask(mType).execute();
		}		
	}
	
	public boolean isEditing() {
		return this.isEditing;
	}
	
	/**
	 * Builds one parameter list per item and gives them to a new adapter, replacing any edit-mode
	 * adapter.
	 */
	private void initListView(ArrayList<VocType> mList){
		
		mAdapter = new CListViewAdapter(mActivity, R.layout.list_item_forum);
		ArrayList<ArrayList<CListViewParam>> LVPs = new ArrayList<ArrayList<CListViewParam>>();
		for (int i = 0; i < mList.size(); i++) {
			VocCategory item = (VocCategory) mList.get(i);
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			CListViewParam v = new CListViewParam(R.id.forum_icon, R.drawable.forum_icon);
			v.setItemTag(item.getIcon());
			v.setImgAsync(true);
			LVP.add(v);
			LVP.add(new CListViewParam(R.id.list_item_forum_title, item.getName()));
			// Fid and type are placed in the row, which lets the click handler read them back from
			// the row's views instead of using the item list.
			LVP.add(new CListViewParam(R.id.list_item_forum_fid, item.getFid(), 
					false));
			LVP.add(new CListViewParam(R.id.list_item_forum_type, item.getType(), 
					false));
			LVPs.add(LVP);
		}
		
		mAdapter.setData(LVPs);
		mAdapter.ItemViewEmptyInvisible = true;
		mAdapter.setOnclickLinstener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView typetv = (TextView) v.findViewById(R.id.list_item_forum_type);
				// A type of "group", in any letter case, expands the inline child panel instead of
				// opening a topic list.
				if (typetv.getText().toString().equalsIgnoreCase("group")) {
					showChildForum(v);
				} else {
					TextView fidtv = (TextView) v.findViewById(R.id.list_item_forum_fid);
					String fid = fidtv.getText().toString();
					TextView fidnametv = (TextView) v.findViewById(R.id.list_item_forum_title);
					String fidname = fidnametv.getText().toString();
					openForumTopicList(fid, fidname);
				}
			}
		});
		
		mListview.setDividerHeight(0);
		mListview.setAdapter(mAdapter);
	}
	
	/**
	 * Same row data as initListView, plus a delete toggle icon and a delete button. Each row's
	 * button carries its position in mList.
	 */
	private void editListView(ArrayList<VocType> mList){
		
		mAdapter = new CListViewAdapter(mActivity, R.layout.list_item_forum_edit);
		ArrayList<ArrayList<CListViewParam>> LVPs = new ArrayList<ArrayList<CListViewParam>>();
		for (int i = 0; i < mList.size(); i++) {
			VocCategory item = (VocCategory) mList.get(i);
			ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
			
			CListViewParam delLVP = new CListViewParam(R.id.list_item_forum_delimg, 
					R.drawable.delete_icon);
			delLVP.setItemTag("normal");
			delLVP.setOnclickLinstener(new View.OnClickListener() {
				
				public void onClick(View v) {
					View cell = ((View) v.getParent());
					
					ImageView delImg = (ImageView) v;
					
					// The icon's tag records its state. "normal" reveals the row's delete button
					// and "Notnormal" hides it again, so each tap toggles.
					if (v.getTag().toString().equals("normal")) {						
						delImg.setImageResource(R.drawable.delete_icon_on);
						cell.findViewById(R.id.list_item_forum_delbtn).setVisibility(View.VISIBLE);
						v.setTag("Notnormal");
					} else {						
						delImg.setImageResource(R.drawable.delete_icon);
						cell.findViewById(R.id.list_item_forum_delbtn).setVisibility(View.GONE);
						v.setTag("normal");
					}
				}
			});
			LVP.add(delLVP);

			CListViewParam v = new CListViewParam(R.id.forum_icon, R.drawable.forum_icon);
			v.setItemTag(item.getIcon());
			v.setImgAsync(true);
			LVP.add(v);
			LVP.add(new CListViewParam(R.id.list_item_forum_title, item.getName()));
			LVP.add(new CListViewParam(R.id.list_item_forum_fid, item.getFid(), 
					false));
			LVP.add(new CListViewParam(R.id.list_item_forum_type, item.getType(),
					false));
			
			CListViewParam btnLVP = new CListViewParam(R.id.list_item_forum_delbtn, "删除", 
					false);
			// The index is later read from the button's tag to find and remove the item. It stays
			// valid because a successful delete rebuilds the whole list with new indices.
			btnLVP.setItemTag(i);
			btnLVP.setOnclickLinstener(new View.OnClickListener() {
				
				public void onClick(View v) {
					new DelAsyncTask(0, v).execute();
				}
			});
			LVP.add(btnLVP);
			
			LVPs.add(LVP);
		}
		
		mAdapter.setData(LVPs);
		mAdapter.ItemViewEmptyInvisible = true;
		mListview.setDividerHeight(0);
		mListview.setAdapter(mAdapter);		
	}
	
	private void showChildForum(View forumView) {
		LinearLayout childView = (LinearLayout) forumView.findViewById(R.id.list_item_forum_child);

		// Only one child panel stays open: the previously open panel in another row is collapsed
		// and forgotten.
		if (this.mOpenChildView != null && this.mOpenChildView != childView) {
			this.mOpenChildView.setVisibility(View.GONE);
			this.mOpenChildView = null;
		}
		
		// Tapping an open group closes it. mOpenChildView keeps pointing at it, so the next
		// different group still collapses it harmlessly.
		if (childView.getVisibility() == View.VISIBLE) {
			childView.setVisibility(View.GONE);
		} else {
			childView.setVisibility(View.VISIBLE);
			this.mOpenChildView = childView;
			// The row's tag is read as an Integer, and the adapter gets it along with the panel
			// id.
			this.isOpenChildForumTag = (Integer) forumView.getTag();
			this.mAdapter.isOpenChildForumTag = this.isOpenChildForumTag;
			this.mAdapter.mChildForumResource = R.id.list_item_forum_child;
			
			// A null tag marks a group whose children were never loaded; setting it before the
			// fetch means reopening the same group just toggles visibility without loading it
			// again, unless the load failed.
			if (childView.getTag() == null) {
				childView.setTag(forumView.getTag());
				
				TextView fidtv = (TextView) forumView.findViewById(R.id.list_item_forum_fid);
				String fid = fidtv.getText().toString();					
				mForumID = StringFormatters.str2int(fid);
				// Action 5 loads children of mForumID, and its result is added to mOpenChildView,
				// so that field must still point at this panel when the task finishes.
				new MyAsyncTask(5).execute();
			}
		}
	}
	
	/**
	 * Lays out children three per row. colCount is a double so the division is not truncated
	 * before ceil: for 7 children, ceil(7 / 3.0) = 3 rows.
	 */
	private void initChildView(ArrayList<VocType> mList) {
		
		double colCount = 3;
		int RowCount = (int) Math.ceil( mList.size()/colCount);
    	for (int i = 0; i < RowCount; i++) {
    		LinearLayout lChildRow = new LinearLayout(mContext);
        	lChildRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 60));
        	lChildRow.setOrientation(LinearLayout.HORIZONTAL);
        	// Backgrounds depend on row position: a single row gets the single style, and with 3
        	// rows, row 0 is top, row 1 mid and row 2 bottom.
        	if (RowCount == 1) {
        		lChildRow.setBackgroundResource(R.drawable.forum_row_bg_single);
        	} else {
        		if (i == 0) {
        			lChildRow.setBackgroundResource(R.drawable.forum_row_bg_top);
        		} else if (i >0 && i < RowCount - 1) {
        			lChildRow.setBackgroundResource(R.drawable.forum_row_bg_mid);
        		} else if ((i + 1) == RowCount) {
        			lChildRow.setBackgroundResource(R.drawable.forum_row_bg_bottom);
        		}
        	} 
        	for (int n = 0; n < colCount; n++) {
        		// Index n + i * 3 fills row by row. For 7 children, the last row holds child 6 and
        		// two blank cells, which keep each cell the same width.
        		if (n + i * colCount < mList.size()) {
        			VocCategory cate = (VocCategory) mList.get((int)(n  + i
            			 * colCount));
            		TextView item = new TextView(mContext);
            		item.setLayoutParams(new LinearLayout.LayoutParams(107, 60, 1));
            		item.setGravity(Gravity.CENTER);
            		item.setTextSize(14);
            		item.setSingleLine(true);
            		item.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            		item.setTextColor(Color.rgb(255, 255, 255));
            		item.setText(cate.getName());
            		// The fid is stored in the cell's tag, so the click handler can read it back
            		// without the list.
            		item.setTag(cate.getFid());
            		item.setBackgroundResource(R.drawable.forum_row_item_bg);
            		item.setOnClickListener(new View.OnClickListener() {

        				public void onClick(View v) {
        					String fid = ((TextView) v).getTag().toString();
        					String fidname = ((TextView) v).getText().toString();
        					openForumTopicList(fid, fidname);
        				}
                		
                	});
            		lChildRow.addView(item);
        		} else {
        			TextView item = new TextView(mContext);
            		item.setLayoutParams(new LinearLayout.LayoutParams(107, 60, 1));
            		item.setGravity(Gravity.CENTER);
            		item.setTextSize(14);
            		item.setTextColor(Color.rgb(255, 255, 255));
            		item.setText("");
            		lChildRow.addView(item);
        		}
        	}
        	lChildRow.setOnClickListener(new View.OnClickListener() {
        		/*
        		 * If not set.Scroll down the ListView,will
        		 * open ChildForum(OpenChildForumTag.Because ListView reuse).
        		 */
				public void onClick(View v) {	
				}        		
        	});
        	// Rows go into whichever panel mOpenChildView holds when the load finishes. An empty
        	// result adds no rows.
        	this.mOpenChildView.addView(lChildRow);
    	}
	}
	
	private void openForumTopicList(String fid, String fidname) {
		Intent intent = new Intent();
		intent.setClass(mContext, ForumTopicListActivity.class);
		// The fid string is converted to an int before it goes into the intent. The name and a tab
		// marker go in as strings.
		intent.putExtra("intent_extra_fid", StringFormatters.str2int(fid));
		intent.putExtra("intent_extra_fidname", fidname);
		intent.putExtra("from_tab_bbs", "1");
		mActivity.startActivity(intent);
	}
	
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		
		private Exception mReason;
		private int mAction;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is stored in the shared field so onPostExecute can dismiss it.
			// setCancelable lets back dismiss it without stopping the task.
			dialog = ProgressDialog.show(mActivity, 
					mContext.getString(R.string.dialog_title), 
					mContext.getString(R.string.dialog_message));
			dialog.setCancelable(true);
		}
			
		@Override
		protected Boolean doInBackground(Void... v) {
			// Any exception from the API or the casts is kept in mReason and turned into a false
			// result, so onPostExecute can show it.
			try {
				switch (mAction) {
				case 1:
					{
						ArrayList<VocType> cats = mApi.getCategories(1, mContext);
						int m = cats.size();
						for (int i = 0; i < m; i++) {
							VocCategory c = (VocCategory) cats.get(i);
							mListItems.add(c);
						}						
					}
					break;
				case 2:
					{
						// Fetches favourite categories with arguments 0 and 999.
						ArrayList<VocType> cats = mApi.getFavCategories(0, 999, mContext);
						int m = cats.size();
						for (int i = 0; i < m; i++) {
							VocCategory c = (VocCategory) cats.get(i);
							mListItems.add(c);
						}
					}
					break;
				case 3:
					{
						ArrayList<VocType> cats = mApi.getCategories(0, mContext);
						int m = cats.size();
						for (int i = 0; i < m; i++) {
							VocCategory c = (VocCategory) cats.get(i);
							mListItems.add(c);
						}
					}
					break;
				case 4:
					{
						// Only search clears the list before filling it, so each new keyword
						// replaces the old results.
						mListItems.clear();
						ArrayList<VocType> cats = mApi.searchCategories(mKeyword, mContext);
						int m = cats.size();
						for (int i = 0; i < m; i++) {
							VocCategory c = (VocCategory) cats.get(i);
							mListItems.add(c);
						}
						
					}
					break;
				case 5:
					{
						mChildListItems.clear();
						// The returned list replaces the field. The clear above only empties the
						// previous list.
						mChildListItems = mApi.getCategories(mForumID, mContext);
					}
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
			// Actions 1 to 4 redraw the browse layout even if openEdit was called earlier.
			if (result) {
				switch(mAction) {
				case 1:
				case 2:
				case 3:
				case 4:
					initListView(mListItems);
					break;
				case 5:
					initChildView(mChildListItems);
					break;
				default:
					break;
				}
			} else {
				needUpdate = true;
				// A failed child load clears the panel's tag, so opening the group again loads it.
				if (mAction == 5 && mOpenChildView != null)
					mOpenChildView.setTag(null);
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}
			
			// Any exception thrown by dismiss is ignored.
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// nothing
			}
		}
	
	}
	
	
private class DelAsyncTask extends AsyncTask<Void, Void, Boolean> {
		
		private Exception mReason;
		private int mAction;
		private View mView;

		public DelAsyncTask(int action, View view) {
			mAction = action;
			this.mView = view;
		}

		@Override
		protected void onPreExecute() {
			// Action 0 is the only one that shows a dialog or does any work.
			if (mAction == 0) {
				dialog = ProgressDialog.show(mActivity, 
					mContext.getString(R.string.dialog_title), 
					mContext.getString(R.string.dialog_message));
				dialog.setCancelable(true);
		    }
		}
			
		@Override
		protected Boolean doInBackground(Void... v) {
			try {
				switch (mAction) {
				case 0:
					{
						// The button's tag is the row index assigned in editListView, and the item
						// at that index gives the fid to delete. If the fid does not parse,
						// Integer.parseInt throws and the delete is reported as a failure.
						VocCategory c = (VocCategory) mListItems.get(StringFormatters.str2int(mView.getTag().toString()));
						mApi.delFavoriteCategory(Integer.parseInt(c.getFid()), mContext);
					}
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
					{
						// Removes by position, using the int overload of remove, and then rebuilds
						// the edit list so the remaining rows get new indices.
						mListItems.remove(StringFormatters.str2int(mView.getTag().toString()));
						NotificationsUtil.ToastMessage(mContext, "已经删除");
						editListView(mListItems);
					}
					break;
				default:
					break;
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(mContext, mReason);
			}
			
			try {
				// The dialog is dismissed only for action 0, the only action that showed it.
				if (mAction == 0) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// nothing
			}
		}
	
	}
	

}
