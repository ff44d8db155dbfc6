/*
 * Holds one venue's values as Strings and can be passed between Android components as a
 * Parcelable. Setters and getters store and return values unchanged. To send, Android calls
 * writeToParcel, which writes the eleven fields in a fixed order. To rebuild, Android calls
 * CREATOR, whose createFromParcel passes the parcel to the private constructor, and that
 * constructor reads the fields back in the same order.
 */
package cn.com.elrotor.cs.types;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.elrotor.cs.utils.ParcelUtils;

public class VocVenue implements VocType, Parcelable
{
    private String mVid;
    private String mPrice;
    private String mRate;
    private String mType;
    private String mName;
    private String mAddress;
    /**
     * Latitude and longitude stay strings like everything else, so callers convert them before any
     * map or distance math.
     */
    private String mLat;
    private String mLng;
    private String mTel;
    private String mCate;
    private String mArea;

    /**
     * @param param the mVid to set
     */
    public void setVid(String param)
    {
        this.mVid = param;
    }

    /**
     * @return the mVid
     */
    public String getVid()
    {
        return mVid;
    }
    
    public void setPrice(String param){
    	this.mPrice = param;
    }
    
    public String getPrice(){
    	return mPrice;
    }
    
    public void setType(String param){
    	this.mType = param;
    }
    
    public String getType(){
    	return mType;
    }
    
    public void setRate(String param){
    	this.mRate = param;
    }
    
    public String getRate(){
    	return mRate;
    }
    
    public void setName(String param){
    	this.mName = param;
    }
    
    public String getName(){
    	return mName;
    }
    
    public void setAddress(String param){
    	this.mAddress = param;
    }

    public String getAddress(){
        return mAddress;
    }

    public void setLat(String param){
        this.mLat = param;
    }
    
    public String getLat(){
    	return mLat;
    }
    
    public void setTel(String param){
    	this.mTel = param;
    }
    
    public String getTel(){
    	return mTel;
    }
    
    public void setLng(String param){
    	this.mLng = param;
    }
    
    public String getLng(){
    	return mLng;
    }
    
    public void setCate(String param){
    	this.mCate = param;
    }
    
    public String getCate(){
    	return mCate;
    }
    
    public void setArea(String param){
    	this.mArea = param;
    }
    
    public String getArea(){
    	return mArea;
    }

    /**
     * Builds an empty venue with every field null, to be filled by the setters; the private Parcel
     * constructor is reached only through CREATOR.
     */
    public VocVenue()
    {
    }
    
    /* Parcelable.Creator */
    public static final Parcelable.Creator<VocVenue> CREATOR = new Parcelable.Creator<VocVenue>() {
        public VocVenue createFromParcel(Parcel in) {
            return new VocVenue(in);
        }

        // Returns an array of the requested size holding only nulls, as Parcelable.Creator
        // requires.
        public VocVenue[] newArray(int size) {
            return new VocVenue[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or swapping
     * one on only one side shifts every later value into the wrong field.
     */
    private VocVenue(Parcel in)
    {
        mVid = ParcelUtils.readStringFromParcel(in);
        mPrice = ParcelUtils.readStringFromParcel(in);
        mRate = ParcelUtils.readStringFromParcel(in);
        mType = ParcelUtils.readStringFromParcel(in);
        mName = ParcelUtils.readStringFromParcel(in);
        mAddress = ParcelUtils.readStringFromParcel(in);
        mLat = ParcelUtils.readStringFromParcel(in);
        mLng = ParcelUtils.readStringFromParcel(in);
        mTel = ParcelUtils.readStringFromParcel(in);
        mCate = ParcelUtils.readStringFromParcel(in);
        mArea = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        // Zero means the parceled contents carry no file descriptors, which holds since only
        // strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // flags is not used, because strings need no special write handling.
        ParcelUtils.writeStringToParcel(out, mVid);
        ParcelUtils.writeStringToParcel(out, mPrice);
        ParcelUtils.writeStringToParcel(out, mRate);
        ParcelUtils.writeStringToParcel(out, mType);
        ParcelUtils.writeStringToParcel(out, mName);
        ParcelUtils.writeStringToParcel(out, mAddress);
        ParcelUtils.writeStringToParcel(out, mLat);
        ParcelUtils.writeStringToParcel(out, mLng);
        ParcelUtils.writeStringToParcel(out, mTel);
        ParcelUtils.writeStringToParcel(out, mCate);
        ParcelUtils.writeStringToParcel(out, mArea);
    }
}
