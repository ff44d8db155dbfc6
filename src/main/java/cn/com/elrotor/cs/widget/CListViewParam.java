package cn.com.elrotor.cs.widget;

import android.view.View;

/**
 * How CListViewAdapter binds one child view of one row: the view id, its text or drawable,
 * its visibility (null leaves the layout's), its tag, click listener and async image load.
 */
public class CListViewParam {
	int mViewId;
	String mText;
	int mDrawableRes;
	Boolean mVisible;
	Object mItemTag;
	View.OnClickListener mOnClickListener;
	boolean mImgAsync = false;
	String mImgAsyncSize;

	public CListViewParam(int viewId, String text) {
		mViewId = viewId;
		mText = text;
	}

	public CListViewParam(int viewId, String text, boolean visible) {
		this(viewId, text);
		mVisible = Boolean.valueOf(visible);
	}

	public CListViewParam(int viewId, int drawableRes) {
		mViewId = viewId;
		mDrawableRes = drawableRes;
	}

	public CListViewParam(int viewId, int drawableRes, boolean visible) {
		this(viewId, drawableRes);
		mVisible = Boolean.valueOf(visible);
	}

	public void setItemTag(Object tag) {
		mItemTag = tag;
	}

	public void setOnclickLinstener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	public void setImgAsync(boolean imgAsync) {
		mImgAsync = imgAsync;
	}

	public void setImgAsyncSize(String size) {
		mImgAsyncSize = size;
	}
}
