package cn.com.elrotor.cs.types;

import cn.com.elrotor.cs.parsers.Parser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries one server reply: a state code, a message, a total, a data string and a JSON array of
 * items. parse and parseone turn that array into VocType objects by passing JSON objects to a
 * Parser supplied by the caller.
 */
public class VocResponse implements VocType{
	private int mStateCode;
	private String mMessage;
	private int mTotal;
	private JSONArray mThread;
	private String mData;
	
	/**
	 * The defaults are 0, empty strings and a null array, so setThread must run before parse or
	 * parseone.
	 */
	public VocResponse () {
		setStateCode(0);
		setMessage("");
		setTotal(0);
		setThread(null);
		setData("");
	}
	
	public void setStateCode(int stateCode) {
		mStateCode = stateCode;
	}
	
	public int getStateCode() {
		return mStateCode;
	}
	
	public void setMessage (String message) {
		mMessage = message;
	}
	
	public String getMessage() {
		return mMessage;
	}

	public void setTotal (int total) {
		mTotal = total;
	}
	
	public int getTotal() {
		return mTotal;
	}

	public void setThread (JSONArray thread) {
		mThread = thread;
	}
	
	public JSONArray getThread() {
		return mThread;
	}
	
	public void setData (String data) {
		mData = data;
	}
	
	public String getData() {
		return mData;
	}

	/**
	 * Entries that are not JSON objects are skipped, so the result can be shorter than the array.
	 * An exception from the sub-parser stops the whole parse.
	 */
	public ArrayList<VocType> parse (Parser<? extends VocType> subParser) throws JSONException {
		ArrayList<VocType> group = new ArrayList<VocType>();
		VocType item;
		int len = mThread.length();
		for (int i = 0; i < len; i++) {
			final Object o = mThread.get(i);
			if (o instanceof JSONObject) {
				final JSONObject jsonItem = (JSONObject) o;
				item = subParser.parse(jsonItem);
				group.add(item);
			}
		}
		return group;
	}
	
	public VocType parseone (Parser<? extends VocType> subParser) throws JSONException {
		VocType item = null;
		// Returns null when the array is empty or its first entry is not a JSON object, and later
		// entries are never read.
		int len = mThread.length();
		if (len > 0) {
			// only the first element is considered
			final Object o = mThread.get(0);
			if (o instanceof JSONObject) {
				final JSONObject jsonItem = (JSONObject) o;
				item = subParser.parse(jsonItem);
			}
		}
		return item;
	}
}
