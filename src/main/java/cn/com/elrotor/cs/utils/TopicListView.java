/*
 * Shows a pull-to-refresh list of forum threads whose data source is chosen by mType, such as
 * forum pages, favourites, local history, the user's own threads or search results. Loads run in
 * MyAsyncTask: the background step fetches a page of mPerpage items from mOffset and appends those
 * with non-empty titles to mListItems, and the UI step rebuilds rows according to the action.
 * Action 1 is a first load with a progress dialog, 2 is pull-to-refresh and 3 is "get more", which
 * steps mOffset forward by mPerpage. Edit mode rebuilds the rows with delete controls.
 * DelAsyncTask removes one item, locally for history and on the server otherwise, then rebuilds
 * the edit rows. mListItems, mOffset, actionType, mDataList, mAdapter and dialog are shared by all
 * of these paths.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.sqlite.RestoreDbAdapter;
import cn.com.elrotor.cs.sqlite.StoreDbAdapter;
import cn.com.elrotor.cs.types.VocThreadList;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.widget.CListViewAdapter;
import cn.com.elrotor.cs.widget.CListViewParam;
import cn.com.elrotor.cs.widget.CListView_PullToRefresh;
import cn.com.elrotor.cs4android.MainApplication;
import cn.com.elrotor.cs4android.R;
import cn.com.elrotor.cs4android.TopicViewActivity;
import cn.com.elrotor.cs4android.TopicViewActivityPAD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the list state for one CListView_PullToRefresh. A row's hidden tid text holds an index
 * into mListItems, so rows and items must stay in the same order.
 */
public class TopicListView {

    private final String TAG = "TopicListView";

    /**
     * Chooses both the fetch call and the row layout. Types 1, 3, 6, 7 and 9 call getThreads with
     * second arguments 0, 0, 2, 3 and 1. Types 2, 10 and 11 call getFavThreads with 0, 4 and 127.
     * Type 4 reads the local store, 5 calls getMyThreads, 8 calls searchThreads, 12 calls
     * getMyActivities and 13 calls getMyTuangous.
     */
    private int mType;
    /**
     * Only passed to searchThreads.
     */
    private int mSpecial;
    private int mForumID;
    private String mKeyword;
    /**
     * mOffset is the server offset of the next page. "Get more" adds mPerpage and a failed "get
     * more" subtracts it again. Type 4 overwrites mPerpage with its history count.
     */
    private int mOffset = 0, mPerpage = 20;
    /**
     * Last action requested. Each MyAsyncTask copies it when created, so changing it later does
     * not affect a task that is already running.
     */
    private int actionType = 0;

    private Activity mActivity;
    private Context mContext;
    private VocApi mApi;

    /**
     * Every loaded item, in display order. It is appended to on the background thread and read on
     * the UI thread.
     */
    private ArrayList<VocType> mListItems;
    /**
     * One parameter list per adapter row, including blank padding rows and the optional "get more"
     * footer.
     */
    ArrayList<ArrayList<CListViewParam>> mDataList;
    CListViewAdapter mAdapter;
    CListView_PullToRefresh mListview;

    boolean isEditing = false;

    /**
     * Shared by both task classes. Only an initial load (action 1) or a delete (action 0) shows
     * it, and a later show replaces the reference.
     */
    private ProgressDialog dialog;

    /**
     * Sets up fields and the refresh listener but starts no load. The other constructors start
     * loading themselves.
     */
    public TopicListView(CListView_PullToRefresh lv, Activity activity, int type, int forumID, String keyword) {
        mActivity = activity;
        mContext = activity.getBaseContext();

        mListview = lv;
        mType = type;
        mForumID = forumID;
        mKeyword = keyword;

        // The API instance comes from the application object, so every list uses the same one.
        mApi = ((MainApplication) activity.getApplication()).getApi();

        mListview.setOnRefreshListener(new CListView_PullToRefresh.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from offset 0 and clears the items first, so the
                // fetched page replaces them. If the fetch returns nothing or fails, the old rows
                // stay on screen, but their clicks are ignored because the index check in the row
                // listener fails on the empty list.
                actionType = 2;
                mOffset = 0;
                mListItems.clear();
                new MyAsyncTask(actionType).execute();
            }
        });

        // This is created after the listener is registered, which works because onRefresh only
        // runs on a user pull.
        mListItems = new ArrayList<VocType>();
        // A later reload() or search() that starts a load uses action 1, so the progress dialog
        // shows.
        actionType = 1;
    }

    public TopicListView(CListView_PullToRefresh lv, Activity activity, String keyword, int special, int forumID) {
        // Type 8 is the search list, with forum 0. doInBackground clears mListItems for this type
        // before each search; only "get more" (action 3) keeps them and appends the next page.
        this(lv, activity, 8, 0, keyword);
        // Runs after this(...) has set forum 0, so the search uses the caller's forum.
        mSpecial = special;
        mForumID = forumID;
        search();
    }

    /**
     * The same search setup with forum 0 kept from the delegated constructor.
     */
    public TopicListView(CListView_PullToRefresh lv, Activity activity, String keyword, int special) {
        this(lv, activity, 8, 0, keyword);
        mSpecial = special;
        search();
    }

    /**
     * Loads at once with action 1: progress dialog, fetch of the first page, then initListView.
     */
    public TopicListView(CListView_PullToRefresh lv, Activity activity, int type, int forumID) {
        this(lv, activity, type, forumID, null);

        // actionType is still 1 from the delegated constructor.
        new MyAsyncTask(actionType).execute();
    }

    /**
     * Rows are rebuilt only when items exist, but the flag is set either way, so an empty list
     * still counts as being edited.
     */
    public void openEdit() {
        if (mListItems.size() > 0) {
            editListView(mListItems);
        }
        isEditing = true;
    }

    /**
     * Restores the normal layout from the cached items without fetching again.
     */
    public void closeEdit() {
        if (mListItems.size() > 0) {
            initListView(mListItems);
        }
        isEditing = false;
    }

    public boolean isEditing() {
        return isEditing;
    }

    public void search() {
        if (!TextUtils.isEmpty(mKeyword)) {
            // A new search starts again at the first page.
            actionType = 1;
            mOffset = 0;
            new MyAsyncTask(actionType).execute();
        }
    }

    /**
     * A null or empty keyword only stores the value; search() then does nothing.
     */
    public void search(String keyword) {
        mKeyword = keyword;
        search();
    }

    /**
     * Rebuilds from the cached items with no network call. It fetches the first page only when
     * nothing is cached.
     */
    public void reload() {
        if (mListItems.size() > 0) {
            initListView(mListItems);
        } else {
            actionType = 1;
            mOffset = 0;

            new MyAsyncTask(actionType).execute();
        }
    }

    private int mResource;

    /**
     * Builds a new adapter and a full row set from mList. Types 1, 3, 6 to 13 use the topic
     * layout, type 2 the favourite layout, and any other type (4, 5) the layout without read
     * state. For 20 items of type 1 with mPerpage 20 this gives 20 item rows and one footer. For 5
     * items on a phone it gives 5 item rows, 3 blank rows and no footer.
     */
    private void initListView(ArrayList<VocType> mList) {
        if (mType == 1 || mType == 3 || mType == 6 || mType == 7 || mType == 8 || mType == 9 || mType == 10
                || mType == 11 || mType == 12 || mType == 13) {
            mAdapter = new CListViewAdapter(mContext, R.layout.list_item_topic);
        } else if (mType == 2) {
            mAdapter = new CListViewAdapter(mContext, R.layout.list_item_topic_fav);
        } else {
            mAdapter = new CListViewAdapter(mContext, R.layout.list_item_topic_nostate);
        }

        mDataList = new ArrayList<ArrayList<CListViewParam>>();
        for (int i = 0; i < mList.size(); i++) {
            ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();

            VocThreadList item = (VocThreadList) mList.get(i);

            if (mType == 1 || mType == 3 || mType == 6 || mType == 7 || mType == 8 || mType == 9 || mType == 10
                    || mType == 11 || mType == 12 || mType == 13) {
                // isHistory is read from the item. doInBackground passes fetched pages through
                // isExistedThreadList with kind 4 before storing them.
                boolean isRead = false;
                if (item.isHistory())
                    isRead = true;
                // A read item puts its title in the read-title view and leaves the normal title
                // empty. An unread item does the opposite, and its dot parameter is passed true.
                if (isRead) {
                    LVP.add(new CListViewParam(R.id.topic_dot, R.drawable.dot, false));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title, "", false));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead, item.getTitle(), true));
                } else {
                    LVP.add(new CListViewParam(R.id.topic_dot, R.drawable.dot, true));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title, item.getTitle(), true));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead, "", false));
                }
            } else {
                // Types outside the read-state set get the favourite icon plus the plain title.
                LVP.add(new CListViewParam(R.id.topic_fav, R.drawable.fav_state_on, true));
                LVP.add(new CListViewParam(R.id.list_item_topic_title, item.getTitle(), true));
            }
            LVP.add(new CListViewParam(R.id.list_item_topic_creatat, item.getPostdate(), true));

            // View counts are shown for forum types 1, 3, 6, 7 and 9. Every other type, search
            // included, shows the forum name. editListView uses a different set (1, 3, 6, 7, 8).
            if (mType == 1 || mType == 3 || mType == 6 || mType == 7 || mType == 9) {
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, "共浏览"
                        + item.getViews() + "次", true));
            } else {
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, "版块："
                        + item.getFidname(), true));
            }
            LVP.add(new CListViewParam(R.id.list_item_topic_author, "作者："
                    + item.getAuthor(), true));

            // Holds the list index, not the thread id. The row listener parses it back to find the
            // item in mListItems.
            LVP.add(new CListViewParam(R.id.list_item_topic_tid, "" + i, false));

            mDataList.add(LVP);
        }

        // pad the list with empty rows so it fills the screen
        int blankCount;
        // Blank rows carry tid "-1", which the row listener rejects. For example, 3 items on a
        // phone get 8 - 3 = 5 blank rows, and 20 items get none.
        if (Preferences.ISPAD) {
            blankCount = 16;
        } else {
            blankCount = 8;
        }
        if (mList.size() < blankCount) {
            int addCount = blankCount - mList.size();
            for (int n = 0; n < addCount; n++) {
                ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
                LVP.add(new CListViewParam(R.id.topic_dot, R.drawable.dot, false));
                LVP.add(new CListViewParam(R.id.list_item_topic_title, "", false));
                LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead, "", false));
                LVP.add(new CListViewParam(R.id.list_item_topic_creatat, "", false));
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, "", false));
                LVP.add(new CListViewParam(R.id.list_item_topic_author, "", false));
                LVP.add(new CListViewParam(R.id.list_item_topic_tid, "-1", false));
                LVP.add(new CListViewParam(R.id.topic_toview, R.drawable.more, false));
                LVP.add(new CListViewParam(R.id.topic_fav, R.drawable.fav_state_on, false));
                mDataList.add(LVP);
            }
        }

        // The footer appears only once at least mPerpage items are loaded and never for history.
        // For example, 19 items with mPerpage 20 get no footer. mListItems holds every page, so
        // after a "get more" the size is compared as a total.
        if (mList.size() >= mPerpage && mType != 4) {
            mAdapter.setGetMoreResource(R.layout.list_item_getmore);
            ArrayList<CListViewParam> getMoreLVP = new ArrayList<CListViewParam>();
            getMoreLVP.add(new CListViewParam(R.id.list_item_getmore_title, "查看更多帖子..."));
            mDataList.add(getMoreLVP);
        }

        mAdapter.setData(mDataList);
        mAdapter.ItemViewEmptyInvisible = true;

        // Shows the footer's progress bar and loading text, then requests the next page. For
        // example, mOffset goes from 0 to 20, so the fetch asks for 20 items starting at 20, and
        // action 3 appends them.
        mAdapter.setGetMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgressBar pbar = (ProgressBar) v.findViewById(R.id.list_item_getmore_progress);
                pbar.setVisibility(View.VISIBLE);

                TextView text = (TextView) v.findViewById(R.id.list_item_getmore_title);
                text.setText("正在加载...");
                mOffset += mPerpage;
                actionType = 3;
                new MyAsyncTask(actionType).execute();
            }
        });

        // Taps on blank rows (tid -1) or on indexes beyond mListItems do nothing. A non-empty
        // normal title means the row still looks unread, so it is switched to the read look in
        // place, without rebuilding the adapter.
        mAdapter.setOnclickLinstener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v.findViewById(R.id.list_item_topic_tid);
                int i = StringFormatters.str2int(tv.getText().toString());
                if (i >= 0 && i < mListItems.size()) {
                    TextView titleTv = (TextView) v.findViewById(R.id.list_item_topic_title);
                    String title = titleTv.getText().toString();
                    if (!TextUtils.isEmpty(title)) {
                        ImageView topicDot = (ImageView) v.findViewById(R.id.topic_dot);
                        TextView titleRead = (TextView) v.findViewById(R.id.list_item_topic_title_isRead);
                        if (topicDot != null)
                            topicDot.setVisibility(View.GONE);
                        // The read switch is skipped when the layout has no read-title view, which
                        // is the case for the favourite and no-state layouts.
                        if (titleRead != null) {
                            titleTv.setVisibility(View.GONE);
                            titleRead.setVisibility(View.VISIBLE);
                            titleRead.setText(title);
                        }
                    }

                    // The index comes from the row, so it matches mListItems only while the rows
                    // were built from the same list.
                    VocThreadList item = (VocThreadList) mListItems.get(i);
                    if (item != null) {
                        // Stores the opened item under kind 4, the same kind that history (type 4)
                        // reads back and that isExistedThreadList checks.
                        new StoreDbAdapter(mContext).create(item, 4);
                        openTopicView(item.getTid());
                    }
                }
            }
        });

        // Assigning a new adapter resets the list view to the new rows.
        mListview.setDividerHeight(0);
        mListview.setAdapter(mAdapter);
    }

    private void moreListView(ArrayList<VocType> mList) {
        // Continues from the first data row not yet built. The -1 skips the trailing "get more"
        // row, so the new rows are inserted in its place and it stays last. This only lines up
        // when mDataList held exactly one row per item plus that footer, with no blank padding
        // rows.
        for (int i = mDataList.size() - 1, m = mList.size(); i < m; i++) {
            // Builds rows in the same way as initListView with two differences. A read item's dot
            // parameter gets an empty string instead of the drawable, and for other types the
            // title param comes before the favourite icon.
            ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();

            VocThreadList item = (VocThreadList) mList.get(i);

            if (mType == 1 || mType == 3 || mType == 6 || mType == 7 || mType == 8 || mType == 9 || mType == 10
                    || mType == 11 || mType == 12 || mType == 13) {
                boolean isRead = false;
                if (item.isHistory())
                    isRead = true;

                if (isRead) {
                    LVP.add(new CListViewParam(R.id.topic_dot, "", false));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title, "", false));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead, item.getTitle(), true));
                } else {
                    LVP.add(new CListViewParam(R.id.topic_dot, R.drawable.dot, true));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title, item.getTitle(), true));
                    LVP.add(new CListViewParam(R.id.list_item_topic_title_isRead, "", false));
                }
            } else {
                LVP.add(new CListViewParam(R.id.list_item_topic_title, item.getTitle(), true));
                LVP.add(new CListViewParam(R.id.topic_fav, R.drawable.fav_state_on, true));
            }
            LVP.add(new CListViewParam(R.id.list_item_topic_creatat, item.getPostdate(), true));

            if (mType == 1 || mType == 3 || mType == 6 || mType == 7 || mType == 9) {
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, "共浏览"
                        + item.getViews() + "次", true));
            } else {
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, "版块："
                        + item.getFidname(), true));
            }
            LVP.add(new CListViewParam(R.id.list_item_topic_author, "作者："
                    + item.getAuthor(), true));

            // The index continues from earlier pages, so it still points at the matching entry in
            // mListItems.
            LVP.add(new CListViewParam(R.id.list_item_topic_tid, "" + i, false));

            // Inserting at i keeps the footer last. For example, with 20 rows plus a footer (21
            // rows), i starts at 20. After a page that brings the list to 40 items, rows 20 to 39
            // are inserted and the footer moves to position 40.
            mDataList.add(i, LVP);
        }
        // The existing adapter keeps its data list, so notifying it is enough and no new footer is
        // added.
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Chooses the tablet or phone topic screen and passes the thread id as an int extra named
     * "intent_extra_tid".
     */
    private void openTopicView(String id) {
        Intent intent = new Intent();
        if (Preferences.ISPAD) {
            intent.setClass(mContext, TopicViewActivityPAD.class);
        } else {
            intent.setClass(mContext, TopicViewActivity.class);
        }

        intent.putExtra("intent_extra_tid", StringFormatters.str2int(id));
        // The activity is started through mActivity because launching from a non-Activity context
        // requires FLAG_ACTIVITY_NEW_TASK.
        mActivity.startActivity(intent);
    }

    /**
     * Rebuilds every row in the edit layout. Each row has a delete icon that toggles a hidden
     * delete button, and that button is tagged with the item index. Unlike initListView, the
     * footer is always added, padding is always 8 rows, and row taps do nothing.
     */
    private void editListView(ArrayList<VocType> mList) {

        mAdapter = new CListViewAdapter(mContext, R.layout.list_item_topic_edit);

        mDataList = new ArrayList<ArrayList<CListViewParam>>();
        for (int i = 0; i < mList.size(); i++) {
            ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();

            VocThreadList item = (VocThreadList) mList.get(i);

            // The "normal" tag is what the click handler reads from the view to tell which state
            // the icon is in.
            CListViewParam delLVP = new CListViewParam(R.id.list_item_topic_delimg, R.drawable.delete_icon);
            delLVP.setItemTag("normal");
            delLVP.setOnclickLinstener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The delete button is looked up through the icon's parent, so this works only
                    // while the icon and the button share the same parent view in the edit layout.
                    View cell = (View) v.getParent();
                    ImageView delImg = (ImageView) v;
                    // The first tap turns the icon on and shows the delete button, and the second
                    // tap turns it off and hides the button again.
                    if (v.getTag().toString().equals("normal")) {
                        delImg.setImageResource(R.drawable.delete_icon_on);
                        cell.findViewById(R.id.list_item_topic_delbtn).setVisibility(View.VISIBLE);
                        v.setTag("Notnormal");
                    } else {
                        delImg.setImageResource(R.drawable.delete_icon);
                        cell.findViewById(R.id.list_item_topic_delbtn).setVisibility(View.GONE);
                        v.setTag("normal");
                    }

                }
            });
            LVP.add(delLVP);

            LVP.add(new CListViewParam(R.id.list_item_topic_title, item.getTitle(), true));
            LVP.add(new CListViewParam(R.id.list_item_topic_creatat, item.getPostdate(), true));

            if (mType == 1 || mType == 3 || mType == 6 || mType == 7 || mType == 8) {
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, "共浏览"
                        + item.getViews() + "次", true));
            } else {
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, "版块："
                        + item.getFidname(), true));
            }
            LVP.add(new CListViewParam(R.id.list_item_topic_author, "作者："
                    + item.getAuthor(), true));

            LVP.add(new CListViewParam(R.id.list_item_topic_tid, "" + i, false));

            CListViewParam btnLVP = new CListViewParam(R.id.list_item_topic_delbtn, "删除", false);
            // The item index is given as the tag, and DelAsyncTask reads it back through
            // mView.getTag() to find the item to delete.
            btnLVP.setItemTag(i);
            btnLVP.setOnclickLinstener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Action 0 is the only delete action DelAsyncTask handles.
                    new DelAsyncTask(0, v).execute();
                    Log.e(TAG, "btnLVP.setOnclickLinstener");

                }
            });
            LVP.add(btnLVP);

            mDataList.add(LVP);
        }

        // The padding here is fixed at 8 rows even on a tablet, so the 16 used by initListView
        // does not apply in edit mode.
        if (mList.size() < 8) {
            int addCount = 8 - mList.size();
            for (int n = 0; n < addCount; n++) {
                ArrayList<CListViewParam> LVP = new ArrayList<CListViewParam>();
                LVP.add(new CListViewParam(R.id.list_item_topic_title, ""));
                LVP.add(new CListViewParam(R.id.list_item_topic_creatat, ""));
                LVP.add(new CListViewParam(R.id.list_item_topic_browse, ""));
                LVP.add(new CListViewParam(R.id.list_item_topic_author, ""));
                LVP.add(new CListViewParam(R.id.list_item_topic_tid, "-1"));
                LVP.add(new CListViewParam(R.id.list_item_topic_delbtn, R.drawable.dot, false));
                LVP.add(new CListViewParam(R.id.list_item_topic_delimg, R.drawable.dot, false));
                mDataList.add(LVP);
            }
        }

        // The footer is added whatever the item count. Its click starts a normal action 3 load,
        // which appends with moreListView.
        mAdapter.setGetMoreResource(R.layout.list_item_getmore);
        ArrayList<CListViewParam> getMoreLVP = new ArrayList<CListViewParam>();
        getMoreLVP.add(new CListViewParam(R.id.list_item_getmore_title, "查看更多帖子..."));
        mDataList.add(getMoreLVP);

        mAdapter.setData(mDataList);
        mAdapter.ItemViewEmptyInvisible = true;

        mAdapter.setGetMoreClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProgressBar pbar = (ProgressBar) v.findViewById(R.id.list_item_getmore_progress);
                pbar.setVisibility(View.VISIBLE);

                TextView text = (TextView) v.findViewById(R.id.list_item_getmore_title);
                text.setText("正在加载...");
                mOffset += mPerpage;
                actionType = 3;
                new MyAsyncTask(actionType).execute();
            }
        });

        // An empty handler replaces the navigating one, so tapping a row in edit mode opens
        // nothing.
        mAdapter.setOnclickLinstener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        mListview.setDividerHeight(0);
        mListview.setAdapter(mAdapter);
    }

    /**
     * Performs one fetch for the current mType. The action is fixed when the task is created,
     * while mOffset, mPerpage and mKeyword are read when the background step runs.
     */
    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private Exception mReason;
        private int mAction;

        public MyAsyncTask(int action) {
            super();
            mAction = action;
        }

        @Override
        protected void onPreExecute() {
            // Only action 1 shows the blocking dialog. Refresh uses the list's own indicator and
            // "get more" uses the footer's progress bar.
            if (mAction == 1) {
                dialog = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title),
                        mContext.getString(R.string.dialog_message));
                dialog.setCancelable(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                ArrayList<VocType> threads;
                int m;
                // In each case the page is passed through isExistedThreadList with kind 4 (except
                // types 4 and 5), and only items with non-empty titles are kept. mOffset counts
                // server items, so mListItems can grow by fewer than mPerpage per page. An mType
                // with no case fetches nothing and still returns true.
                switch (mType) {
                    case 1:
                        threads = mApi.getThreads(mForumID, 0, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    break;
                    case 2: {
                        threads = mApi.getFavThreads(0, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 3: {
                        threads = mApi.getThreads(mForumID, 0, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 4: {
                        // The "history" preference sets how many entries are read: empty or "1"
                        // gives 50, "0" gives 20, and any other value gives 100.
                        String history = ((MainApplication) mActivity.getApplication()).getPreference("history");
                        int count = 50;
                        if (!TextUtils.isEmpty(history) && !history.equalsIgnoreCase("1")) {
                            if (history.equalsIgnoreCase("0"))
                                count = 20;
                            else
                                count = 100;
                        }

                        // The assignment inside the call also stores count in mPerpage, so later
                        // offset steps use it. For example, history "0" makes mPerpage 20 and "2"
                        // makes it 100.
                        threads = new RestoreDbAdapter(mContext).restoreThreadList(4, mOffset, mPerpage = count);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 5: {
                        // The only fetched type whose page is not passed through
                        // isExistedThreadList.
                        threads = mApi.getMyThreads(mOffset, mPerpage, mContext);
                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 6: {
                        threads = mApi.getThreads(mForumID, 2, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 7: {
                        threads = mApi.getThreads(mForumID, 3, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 8: {
                        // A search replaces the results; "get more" appends the next page, as
                        // moreListView expects, so row indexes keep matching mListItems.
                        if (mAction != 3) mListItems.clear();
                        // The only fetch that uses mKeyword and mSpecial. mForumID is 0 unless the
                        // four-argument search constructor set it.
                        threads = mApi.searchThreads(mKeyword, mSpecial, mForumID, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 9: {
                        threads = mApi.getThreads(mForumID, 1, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 10: {
                        threads = mApi.getFavThreads(4, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 11: {
                        threads = mApi.getFavThreads(127, mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 12: {
                        threads = mApi.getMyActivities(mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                    case 13: {
                        threads = mApi.getMyTuangous(mOffset, mPerpage, mContext);

                        new RestoreDbAdapter(mContext).isExistedThreadList(threads, 4);

                        m = threads.size();
                        for (int i = 0; i < m; i++) {
                            VocThreadList c = (VocThreadList) threads.get(i);
                            if (!TextUtils.isEmpty(c.getTitle()))
                                mListItems.add(c);
                        }
                    }
                    break;
                }
            } catch (Exception e) {
                mReason = e;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Action 1 builds the full list. Action 2 rebuilds only when items came back, and in
            // either case the refresh indicator is ended. Action 3 appends rows.
            if (result) {
                switch (mAction) {
                    case 1:
                        initListView(mListItems);
                    break;
                    case 2:
                        if (mListItems.size() > 0) {
                            initListView(mListItems);
                            mListview.onRefreshComplete();
                        } else {
                            mListview.onRefreshComplete();
                        }
                    break;
                    case 3:
                        moreListView(mListItems);
                    break;
                    default:
                    break;
                }

                // The weekday (E) uses the default locale. The time stamp is updated after every
                // successful load, whatever the action.
                SimpleDateFormat dateformat = new SimpleDateFormat("MM-dd HH:mm E");
                String time = "最新刷新："
                        + dateformat.format(new Date(System.currentTimeMillis()));
                mListview.setLastUpdated(time);
            } else {
                // A failed refresh ends the refresh too.
                if (mAction == 2) {
                    mListview.onRefreshComplete();
                }
                // A failed "get more" steps mOffset back and redraws its row.
                if (mAction == 3) {
                    mOffset -= mPerpage;
                    mAdapter.notifyDataSetChanged();
                }
                // When a search fails, whatever items are present are still shown, along with an
                // empty-results toast. Other failures show no message.
                if (mType == 8) {
                    initListView(mListItems);
                    NotificationsUtil.ToastMessage(mActivity, "搜索结果为空");
                }
            }

            // Only action 1 showed the dialog. Any exception from dismiss is ignored, so the rest
            // of this method is not affected.
            try {
                if (mAction == 1) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Deletes one item picked by the index tag of the clicked delete button, using action 0.
     * History entries (type 4) are removed from the local store with kind 4, and every other type
     * removes the favourite on the server.
     */
    private class DelAsyncTask extends AsyncTask<Void, Void, Boolean> {

        private Exception mReason;
        private int mAction;
        private View mView;

        public DelAsyncTask(int action, View view) {
            super();
            mAction = action;
            mView = view;
        }

        @Override
        protected void onPreExecute() {
            if (mAction == 0) {
                // This is the same dialog field MyAsyncTask uses, so a delete replaces any dialog
                // reference still held there.
                dialog = ProgressDialog.show(mActivity, mContext.getString(R.string.dialog_title),
                        mContext.getString(R.string.dialog_message));
                dialog.setCancelable(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            Log.e(TAG, "initial mType:" + mAction);
            try {
                switch (mAction) {
                    case 0: {
                        if (mType == 4) {
                            // The tag index lines up with mListItems because the edit rows are
                            // rebuilt after every deletion.
                            VocThreadList t = (VocThreadList) mListItems.get(StringFormatters.str2int(mView.getTag().toString()));
                            new StoreDbAdapter(mContext).delThreadlist(4, t.getTid());
                        } else {
                            VocThreadList t = (VocThreadList) mListItems.get(StringFormatters.str2int(mView.getTag().toString()));
                            mApi.delFavoriteThread(t.getTid(), mContext);
                        }

                    }
                    break;
                    default:
                    break;
                }

            } catch (Exception e) {
                mReason = e;
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {
                switch (mAction) {
                    case 0:
                        // str2int returns an int, so this calls List.remove(int index) and removes
                        // by position, not by value.
                        mListItems.remove(StringFormatters.str2int(mView.getTag().toString()));
                        NotificationsUtil.ToastMessage(mContext, "已经删除");
                        // The rebuild renumbers the index tags, so the rows after the deleted one
                        // point at their new positions.
                        editListView(mListItems);
                    break;
                    default:
                    break;
                }
            } else {
                // On failure the item stays in both the list and the rows, and the exception's
                // reason is shown.
                NotificationsUtil.ToastReasonForFailure(mContext, mReason);
            }

            // Action 0 is the only action that showed the dialog, and any exception from
            // dismissing it is ignored.
            try {
                if (mAction == 0) {
                    dialog.dismiss();
                }
            } catch (Exception ex) {
            }
        }
    }
}
