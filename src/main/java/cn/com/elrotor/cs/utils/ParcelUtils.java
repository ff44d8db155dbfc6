/*
 * Reads and writes a single string on a Parcel by delegating to the Parcel's own string methods.
 */
package cn.com.elrotor.cs.utils;

import android.os.Parcel;

public class ParcelUtils {

    public static String readStringFromParcel(Parcel in) {
        return in.readString();
    }

    public static void writeStringToParcel(Parcel out, String s) {
        out.writeString(s);
    }
}
