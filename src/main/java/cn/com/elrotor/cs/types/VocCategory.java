/*
 * Holds a category's fields as strings and returns them unchanged, with no formatting or checks.
 * When StoreDbAdapter saves one to the cat table, only getFid is written, so the other fields are
 * not kept in the database.
 */
package cn.com.elrotor.cs.types;

public class VocCategory implements VocType{
	private String mFid;
	private String mFup;
	private String mType;
	private String mPosts;
	private String mName;
	private String mThreads;
	private String mTodayposts;
	private String mIcon;
	private String mIsfav;
	
	public void setFid(String fid) {
		mFid = fid;
	}
	
	public String getFid() {
		return mFid;
	}
	
	public void setFup (String fup) {
		mFup = fup;
	}
	
	public String getFup() {
		return mFup;
	}
	
	public void setType (String type) {
		mType = type;
	}
	
	public String getType() {
		return mType;
	}
	
	public void setPosts (String posts) {
		mPosts = posts;
	}
	
	public String getPosts() {
		return mPosts;
	}
	
	public void setName (String name) {
		mName = name;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setThreads (String threads) {
		mThreads = threads;
	}
	
	public String getThreads() {
		return mThreads;
	}
	
	public void setTodayposts (String todayposts) {
		mTodayposts = todayposts;
	}
	
	public String getTodayposts() {
		return mTodayposts;
	}
	
	public void setIcon (String icon) {
		mIcon = icon;
	}
	
	public String getIcon() {
		return mIcon;
	}
	
	public void setIsfav (String isfav) {
		mIsfav = isfav;
	}
	
	/**
	 * isfav stays a raw string here, unlike the flags that VocActivity turns into booleans.
	 */
	public String getIsfav() {
		return mIsfav;
	}
}
