/*
 * Holds one activity-list entry, either fetched or restored from the activitylist table. The start
 * time is kept raw for StoreDbAdapter through getRawStarttimefrom and formatted for display
 * through getStarttimefrom.
 */
package cn.com.elrotor.cs.types;

import cn.com.elrotor.cs.utils.StringFormatters;

public class VocActivityList implements VocType {
	private String mTid;
	private String mTitle;
	private String mApplynum;
	private String mStarttimefrom;
	private String mPic;
	private String mAid;
	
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
		// The title is stored as given and HTML-unescaped on every read.
		return StringFormatters.unescapeHTML(mTitle);
	}
	
	public void setAid (String aid) {
		mAid = aid;
	}
	
	public String getAid() {
		return mAid;
	}
	
	public void setStarttimefrom (String starttimefrom) {
		mStarttimefrom = starttimefrom;
	}
	
	/**
	 * The unformatted value is what gets stored, so restore can pass it back to setStarttimefrom
	 * and it is formatted once.
	 */
	public String getRawStarttimefrom() {
		return mStarttimefrom;
	}
	
	public String getStarttimefrom() {
		return StringFormatters.getTimeString(mStarttimefrom);
	}
	
	public void setApplynum (String applynum) {
		mApplynum = applynum;
	}
	
	public String getApplynum() {
		return mApplynum;
	}

	public void setPic (String pic) {
		mPic = pic;
	}
	
	public String getPic() {
		return mPic;
	}
}
