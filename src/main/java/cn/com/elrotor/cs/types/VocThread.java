/*
 * Holds one post of a thread: author, view and reply counts, content and an optional quoted post.
 * The quote fields can only be set; getQuote joins them into an HTML block, which getContent puts
 * in front of the body. getPostdate returns the date formatted, and the raw value is never
 * exposed.
 */
package cn.com.elrotor.cs.types;

import android.text.TextUtils;

import cn.com.elrotor.cs.utils.StringFormatters;

public class VocThread implements VocType{
	private String mTid;
	private String mPostdate;
	private String mSubject;
	private String mUsername;
	private String mAvatar;
	private String mViews;
	private String mReplies;
	private String mContent;
	private String mIsFav;
	private String mDateline;
	private String mQuoteName;
	private String mQuoteDate;
	private String mQuoteContent;
	private String mPid;
	
	public void setTid(String tid) {
		mTid = tid;
	}
	
	public String getTid() {
		return mTid;
	}
	
	public void setPostdate (String postdate) {
		mPostdate = postdate;
	}
	
	public String getPostdate() {
		return StringFormatters.getTimeString(mPostdate);
	}
	
	public void setSubject (String subject) {
		mSubject = subject;
	}
	
	public String getSubject() {
		return mSubject;
	}
	
	public void setUsername (String author) {
		mUsername = author;
	}
	
	public String getUsername() {
		return mUsername;
	}
	
	public void setAvatar (String avatar) {
		mAvatar = avatar;
	}
	
	public String getAvatar() {
		return mAvatar;
	}
	
	public void setViews (String views) {
		mViews = views;
	}
	
	public String getViews() {
		return mViews;
	}
	
	public void setReplies (String replies) {
		mReplies = replies;
	}
	
	public String getReplies() {
		return mReplies;
	}
	
	public void setContent (String content) {
		mContent = content;
	}
	
	public String getContent() {
		// The quote block, if any, comes first. A null mContent is joined as the text "null".
		return getQuote()+mContent;
	}
	
	public void setDateline (String dateline) {
		mDateline = dateline;
	}
	
	public String getDateline() {
		return mDateline;
	}
	
	public String getIsFav() {
		return mIsFav;
	}
	
	public void setIsFav(String fav) {
		mIsFav = fav;
	}
	
	public void setQuoteName(String name) {
		mQuoteName = name;
	}
	
	public void setQuoteDate(String date) {
		mQuoteDate = date;
	}
	
	public void setQuoteContent(String content) {
		mQuoteContent = content;
	}
	
	public String getQuote() {
		String quote = "";
		// All three quote fields must be non-empty, or the quote is "". For example, name "a",
		// date "b" and content "c" give a grey font block containing "a b c" followed by line
		// breaks.
		if(!TextUtils.isEmpty(mQuoteName)&&!TextUtils.isEmpty(mQuoteDate)&&!TextUtils.isEmpty(mQuoteContent))
			quote = "<br /><font color='#999999'>\""+mQuoteName+ " " +mQuoteDate+ " " +mQuoteContent+ "\"</font> <br /><br />";
		return quote;
	}
	
	public String getPid() {
		return mPid;
	}
	
	public void setPid(String pid) {
		mPid = pid;
	}
}
