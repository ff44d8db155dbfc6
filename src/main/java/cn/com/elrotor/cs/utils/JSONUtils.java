/*
 * Turns JSON replies into VocResponse objects and reads error messages, converting JSON parse
 * errors into VocException.
 */
package cn.com.elrotor.cs.utils;

import android.text.TextUtils;

import cn.com.elrotor.cs.types.VocResponse;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	/**
	 * Returns the "message" value only when it is the first key the iterator yields; an empty
	 * object or any other first key gives null.
	 */
	public static String getError(String json) throws JSONException {
		JSONObject j = new JSONObject(json);
		Iterator<String> keys = j.keys();
		if (keys.hasNext()) {
			String key = keys.next();
			if (key.equals("message")) {
				return j.getString(key);
			}
		}
		return null;
	}

	public static VocResponse consume(String json) throws VocException {
		VocResponse vresponse = new VocResponse();
		try {
			JSONObject jsonobj = new JSONObject(json);
			// statecode stays 0 when absent, so a non-empty message in a reply without statecode
			// is thrown as a VocException.
			int statecode = 0;
			if (jsonobj.has("statecode")) {
				statecode = jsonobj.getInt("statecode");
				vresponse.setStateCode(statecode);
			}
			if (jsonobj.has("message")) {
				String message = jsonobj.getString("message");
				vresponse.setMessage(message);
				if (statecode == 0) {
					if(!TextUtils.isEmpty(message))
						throw new VocException(message);
				}
			}
			// 获得返回的数据
			if (statecode > 0) {
				// Data is read only when statecode is above 0; an array, number or other value
				// type leaves the response without data.
				if (jsonobj.has("data")) {
					Object data = jsonobj.get("data");
					if (data instanceof String) {
						// 获得有效的返回数据
						vresponse.setData((String) data);
					} else if (data instanceof JSONObject) {
						// An object with "thread" sets total if present, and keeps thread only
						// when it is an array.
						if (((JSONObject) data).has("thread")) {
							if(((JSONObject) data).has("total")){
								int total=((JSONObject) data).getInt("total");
								vresponse.setTotal(total);
							}
							Object thread = ((JSONObject) data).get("thread");
							if (thread instanceof JSONArray) {
								// 内容json
								vresponse.setThread((JSONArray) thread);
							}
						} else {
							// Any other object is wrapped as a one-element thread array, so
							// {"statecode":1,"data":{"id":5}} gives thread [{"id":5}].
							JSONArray threads = new JSONArray();
							threads.put(data);
							vresponse.setThread(threads);
						}
					}
				}
			}

		} catch (JSONException ex) {
			throw new VocException("Error parsing JSON response: "
					+ ex.getMessage());
		}
		return vresponse;
	}

}
