package cn.com.elrotor.cs.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elrotor.cs.utils.AsyncImageTask;
import cn.com.elrotor.cs.utils.AsyncUpdateImageView;

import java.util.ArrayList;

/**
 * One row per inner list of CListViewParam. Rows inflate rowLayout; when a get-more layout is set
 * the last row inflates it instead. Each row is built afresh (convertView is not reused), so the
 * state a click handler changed in a row view never shows up in another row.
 */
public class CListViewAdapter extends BaseAdapter {

	private Context mContext;
	private int mResource;
	private int mGetMoreResource = 0;
	private ArrayList<ArrayList<CListViewParam>> mData = new ArrayList<ArrayList<CListViewParam>>();
	private View.OnClickListener mGetMoreClickListener;
	private View.OnClickListener mOnClickListener;

	/** A TextView bound to empty text becomes INVISIBLE, so it keeps its space. */
	public boolean ItemViewEmptyInvisible = false;
	/** The position whose child panel (view id mChildForumResource) is shown; -1 for none. */
	public int isOpenChildForumTag = -1;
	public int mChildForumResource = 0;

	public CListViewAdapter(Context ctx, int rowLayout) {
		mContext = ctx;
		mResource = rowLayout;
	}

	/** The list is kept, not copied: callers insert into it and then call notifyDataSetChanged. */
	public void setData(ArrayList<ArrayList<CListViewParam>> data) {
		mData = data;
	}

	public void setGetMoreResource(int layout) {
		mGetMoreResource = layout;
	}

	public void setGetMoreClickListener(View.OnClickListener l) {
		mGetMoreClickListener = l;
	}

	public void setOnclickLinstener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		boolean getMore = mGetMoreResource != 0 && position == mData.size() - 1;
		View row = LayoutInflater.from(mContext).inflate(getMore ? mGetMoreResource : mResource, parent, false);
		// The row tag is the Integer position (ForumListView reads it back).
		row.setTag(Integer.valueOf(position));

		for (CListViewParam p : mData.get(position)) {
			bind(row.findViewById(p.mViewId), p);
		}

		if (getMore) {
			if (mGetMoreClickListener != null)
				row.setOnClickListener(mGetMoreClickListener);
		} else {
			if (mOnClickListener != null)
				row.setOnClickListener(mOnClickListener);
			if (mChildForumResource != 0) {
				View child = row.findViewById(mChildForumResource);
				if (child != null)
					child.setVisibility(position == isOpenChildForumTag ? View.VISIBLE : View.GONE);
			}
		}
		return row;
	}

	private void bind(View v, CListViewParam p) {
		// Params may name ids that this row layout lacks.
		if (v == null)
			return;

		// The found view's class decides what is set, not the kind of param.
		if (v instanceof ImageView) {
			ImageView iv = (ImageView) v;
			if (p.mDrawableRes != 0)
				iv.setImageResource(p.mDrawableRes);
			if (p.mImgAsync && p.mItemTag != null && !TextUtils.isEmpty(p.mItemTag.toString())) {
				iv.setTag(iv.getId(), null);
				if (p.mImgAsyncSize != null) {
					new AsyncUpdateImageView((Activity) mContext, iv, p.mImgAsyncSize, p.mItemTag.toString());
				} else {
					new AsyncImageTask(Uri.parse(p.mItemTag.toString())).execute(iv);
				}
			}
		} else if (v instanceof TextView) {
			// Hidden views get their text too: list helpers read it back with getText().
			((TextView) v).setText(p.mText == null ? "" : p.mText);
		}

		if (p.mItemTag != null)
			v.setTag(p.mItemTag);
		if (p.mOnClickListener != null)
			v.setOnClickListener(p.mOnClickListener);

		if (p.mVisible != null)
			v.setVisibility(p.mVisible.booleanValue() ? View.VISIBLE : View.GONE);
		if (ItemViewEmptyInvisible && v instanceof TextView && TextUtils.isEmpty(p.mText)
				&& v.getVisibility() == View.VISIBLE)
			v.setVisibility(View.INVISIBLE);
	}
}
