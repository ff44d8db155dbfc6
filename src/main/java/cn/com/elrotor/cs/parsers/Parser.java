/*
 * Contract for turning one JSONObject into a VocType value, which may throw JSONException.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocType;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T extends VocType>
{
    public T parse(JSONObject json) throws JSONException;
}
