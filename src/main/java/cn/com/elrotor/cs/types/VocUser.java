/*
 * Holds one user's profile values, all kept as Strings, as a VocType. Each setter stores its
 * argument as given and each getter returns it unchanged, with no parsing, checks or copying. No
 * constructor is declared, so every field stays null until its setter runs.
 */
package cn.com.elrotor.cs.types;

public class VocUser implements VocType
{
    private String mUid;
    private String mAccesstoken;
    private String mName;
    /**
     * Counts such as total and post number are plain text here too, so callers must parse them
     * before any arithmetic or comparison.
     */
    private String mTotal;
    private String mPhoto;
    private String mLevel;
    private String mHuasheng;
    private String mUsergroup;
    private String mPostnum;
    private String mWeiwang;
    private String mMeigui;
    private String mSaltKey;
    private String extcredits1;
    private String extcredits2;
    private String extcredits3;
    private String extcredits4;

    /**
     * @param param the mUid to set
     */
    public void setmUid(String param)
    {
        this.mUid = param;
    }

    /**
     * @return the mUid
     */
    public String getmUid()
    {
        return mUid;
    }
    
    /**
     * @param param the mAccesstoken to set
     */
    public void setAccesstoken(String param)
    {
        this.mAccesstoken = param;
    }

    /**
     * @return the mAccesstoken
     */
    public String getAccesstoken()
    {
        return mAccesstoken;
    }
    
    public void setName(String param){
    	this.mName = param;
    }
    
    public String getName(){
    	return mName;
    }
    
    public void setTotal(String param){
    	this.mTotal = param;
    }
    
    public String getTotal(){
    	return mTotal;
    }
    
    public void setPhoto(String param){
    	this.mPhoto = param;
    }
    
    public String getPhoto(){
    	return mPhoto;
    }
    
    public void setLevel(String param){
    	this.mLevel = param;
    }
    
    public String getLevel(){
    	return mLevel;
    }
    
    public void setHuasheng(String param){
    	this.mHuasheng = param;
    }
    
    public String getHuasheng(){
    	return mHuasheng;
    }
    
    public void setUsergroup(String param){
    	this.mUsergroup = param;
    }
    
    public String getUsergroup(){
    	return mUsergroup;
    }
    
    public void setPostnum(String param){
    	this.mPostnum = param;
    }
    
    public String getPostnum(){
    	return mPostnum;
    }
    
    public void setWeiwang(String param){
    	this.mWeiwang = param;
    }
    
    public String getWeiwang(){
    	return mWeiwang;
    }
    
    public void setMeigui(String param){
    	this.mMeigui = param;
    }
    
    public String getMeigui(){
    	return mMeigui;
    }

	public String getSaltKey() {
		return mSaltKey;
	}

	/**
	 * The parameter has the same name as the field, so this. is required; without it the
	 * assignment would only change the parameter and the field would stay null.
	 */
	public void setSaltKey(String mSaltKey) {
		this.mSaltKey = mSaltKey;
	}

	public String getExtcredits1() {
		return extcredits1;
	}

	/**
	 * Same shadowing as setSaltKey: this. picks the field over the like-named parameter, and the
	 * same holds for the other three extcredits setters.
	 */
	public void setExtcredits1(String extcredits1) {
		this.extcredits1 = extcredits1;
	}

	public String getExtcredits2() {
		return extcredits2;
	}

	public void setExtcredits2(String extcredits2) {
		this.extcredits2 = extcredits2;
	}

	public String getExtcredits3() {
		return extcredits3;
	}

	public void setExtcredits3(String extcredits3) {
		this.extcredits3 = extcredits3;
	}

	public String getExtcredits4() {
		return extcredits4;
	}

	public void setExtcredits4(String extcredits4) {
		this.extcredits4 = extcredits4;
	}

}
