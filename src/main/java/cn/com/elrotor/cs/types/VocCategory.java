package cn.com.elrotor.cs.types;

/**
 * All counters are kept as strings exactly as received; only fid is persisted in the cat table.
 */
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
	
	/**
	 * Setter parameter names do not match the fields they assign; each setter writes the field it
	 * is named after.
	 */
	public void setFid(String time) {
		mFid = time;
	}
	
	public String getFid() {
		return mFid;
	}
	
	public void setFup (String title) {
		mFup = title;
	}
	
	public String getFup() {
		return mFup;
	}
	
	public void setType (String author) {
		mType = author;
	}
	
	public String getType() {
		return mType;
	}
	
	public void setPosts (String author) {
		mPosts = author;
	}
	
	public String getPosts() {
		return mPosts;
	}
	
	public void setName (String author) {
		mName = author;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setThreads (String author) {
		mThreads = author;
	}
	
	public String getThreads() {
		return mThreads;
	}
	
	public void setTodayposts (String author) {
		mTodayposts = author;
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
	
	public String getIsfav() {
		return mIsfav;
	}
}
