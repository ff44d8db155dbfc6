/*
 * Holds four personal fields (real name, mobile, QQ and ID card) as strings, stored and returned
 * unchanged with no checks.
 */
package cn.com.elrotor.cs.types;

public class VocField implements VocType{
	private String mRealname;
	private String mMobile;
	private String mQQ;
	private String mIdcard;

	
	public void setRealname(String realname) {
		mRealname = realname;
	}
	
	public String getRealname() {
		return mRealname;
	}
	
	public void setMobile (String mobile) {
		mMobile = mobile;
	}
	
	public String getMobile() {
		return mMobile;
	}
	
	public void setQQ (String qq) {
		mQQ = qq;
	}
	
	public String getQQ() {
		return mQQ;
	}
	
	public void setIdcard (String idcard) {
		mIdcard = idcard;
	}
	
	public String getIdcard() {
		return mIdcard;
	}
	
}
