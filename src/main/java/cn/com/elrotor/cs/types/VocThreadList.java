package cn.com.elrotor.cs.types;

import cn.com.elrotor.cs.utils.StringFormatters;

/**
 * Holds one thread-list entry, either fetched or restored from the threadlist table. The history
 * flag starts false and is set only by RestoreDbAdapter.isExistedThreadList when the tid is
 * already cached for that type; the flag itself is never stored. fid and views are not written by
 * StoreDbAdapter, so restored entries lack them.
 */
public class VocThreadList implements VocType {
	private String mTid;
	private String mTitle;
	private String mAuthor;
	private String mFid;
	private String mPostdate;
	private String mFidname;
	private String mViews;
	private boolean mHistory;
	
	public VocThreadList() {
		setHistory(false);
	}
	
	public void setTid(String tid) {
		mTid = tid;
	}
	
	public String getTid() {
		return mTid;
	}
	
	public void setTitle (String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return StringFormatters.unescapeHTML(mTitle);
	}
	
	public void setAuthor (String author) {
		mAuthor = author;
	}
	
	public String getAuthor() {
		return mAuthor;
	}
	
	public void setFid (String fid) {
		mFid = fid;
	}
	
	public String getFid() {
		return mFid;
	}
	
	public void setPostdate (String postdate) {
		mPostdate = postdate;
	}
	
	public String getPostdate() {
		return StringFormatters.getTimeString(mPostdate);
	}
	
	/**
	 * StoreDbAdapter stores this unformatted value, and restore passes it back to setPostdate so
	 * getPostdate formats it once.
	 */
	public String getRawPostdate() {
		return mPostdate;
	}
	
	public void setFidname (String fidname) {
		mFidname = fidname;
	}
	
	public String getFidname() {
		return mFidname;
	}
	
	public void setHistory(boolean history) {
		mHistory = history;
	}
	
	public boolean isHistory() {
		return mHistory;
	}
	
	public String getViews() {
		return mViews;
	}
	
	public void setViews(String views) {
		mViews = views;
	} 
}
