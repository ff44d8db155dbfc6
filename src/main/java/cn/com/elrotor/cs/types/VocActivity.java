/*
 * Holds one activity's details as the strings received and converts several of them when read. The
 * title is HTML-unescaped, times go through StringFormatters, gender codes and "0" values become
 * Chinese labels, and "1" flags become booleans.
 */
package cn.com.elrotor.cs.types;

import android.text.TextUtils;

import cn.com.elrotor.cs.utils.StringFormatters;

public class VocActivity implements VocType{
	private String mTid;
	private String mTitle;
	private String mApplynum;
	private String mPic;
	private String mType;
	private String mFromtime;
	private String mTotime;
	private String mAddress;
	private String mExpiration;
	private String mGender;
	private String mIsjoined;
	private String mCancancel;
	private String mIsexpired;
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
		return StringFormatters.unescapeHTML(mTitle);
	}
	
	public void setAid (String aid) {
		mAid = aid;
	}
	
	public String getAid() {
		return mAid;
	}

	/**
	 * A fromtime of "0" gives "无" whatever totime holds. Otherwise the formatted fromtime is
	 * returned, followed by " 至 " and the formatted totime unless totime is "0". mFromtime must be
	 * set, and mTotime too when fromtime is not "0".
	 */
	public String getStarttime() {
		String starttimefrom = "";
		if(!mFromtime.equalsIgnoreCase("0")) {
			starttimefrom = StringFormatters.getAllTimeString(mFromtime);
			if(!mTotime.equalsIgnoreCase("0")) {
				starttimefrom+=(" 至 "+StringFormatters.getAllTimeString(mTotime));
			}
		} else {
			starttimefrom = "无";
		}
		return starttimefrom;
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
	
	public void setType (String type) {
		mType = type;
	}
	
	public String getType() {
		return mType;
	}
	
	public void setFromtime (String fromtime) {
		mFromtime = fromtime;
	}
	
	public String getFromtime() {
		return mFromtime;
	}
	
	public void setTotime (String totime) {
		mTotime = totime;
	}
	
	public String getTotime() {
		return mTotime;
	}
	
	public void setAddress (String address) {
		mAddress = address;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	public void setExpiration (String expiration) {
		mExpiration = expiration;
	}
	
	public String getExpiration() {
		// "0" maps to "无" and anything else is formatted as a time. mExpiration must be set before
		// this call.
		return mExpiration.equalsIgnoreCase("0") ? "无" : StringFormatters.getAllTimeString(mExpiration);
	}
	
	public void setGender (String gender) {
		mGender = gender;
	}
	
	public String getGender() {
		// "1" gives "男", "2" gives "女" and any other value gives "不限". mGender must be non-null.
		return mGender.equalsIgnoreCase("1") ? "男" :
			mGender.equalsIgnoreCase("2") ? "女" : "不限";
	}
	
	public void setIsjoined (String isjoined) {
		mIsjoined = isjoined;
	}
	
	public boolean isjoined() {
		// isEmpty covers null, so an unset flag reads as false and only "1" (case-insensitive)
		// reads as true.
		return !TextUtils.isEmpty(mIsjoined) && mIsjoined.equalsIgnoreCase("1");
	}
	
	public void setCancancel (String cancancel) {
		mCancancel = cancancel;
	}
	
	public boolean cancancel() {
		return !TextUtils.isEmpty(mCancancel) && mCancancel.equalsIgnoreCase("1");
	}
	
	public boolean isexpired() {
		// Follows the same rule as isjoined: unset or empty is false, and only "1" is true.
		return !TextUtils.isEmpty(mIsexpired) && mIsexpired.equalsIgnoreCase("1");
	}
	
	public void setIsexpired (String isexpired) {
		mIsexpired = isexpired;
	}	
}
