/*
 * Base for the event types: holds device id, app id, action name and a creation timestamp. Its
 * getEventJson writes only OpenUDID and app_id, and subclasses parse that output and extend it.
 */
package cn.com.elrotor.countly.event;

import org.json.JSONException;
import org.json.JSONObject;

public class CountlyEvent {
	private String mOpenUDID;
	private String mApp_id;
	private String mAction;
	private String mTime;

	public CountlyEvent(String action, String OpenUDID, String app_id) {
		mAction = action;
		mOpenUDID = OpenUDID;
		mApp_id = app_id;
		// Milliseconds since the epoch as a decimal string, taken at construction. setTimeMillis
		// can replace it, and getEventJson never writes it.
		mTime = System.currentTimeMillis() + "";
	}

	public String getOpenUDID() {
		return mOpenUDID;
	}

	public String getAppKey() {
		return mApp_id;
	}

	public String getAction() {
		return mAction;
	}

	public void setTimeMillis(String time) {
		this.mTime = time;
	}

	public String getTimeMillis() {
		return mTime;
	}

	public String getEventJson() {
		JSONObject json = new JSONObject();
		try {
			json.put(Contants.Event_Key_UDID, this.mOpenUDID);
			json.put(Contants.Event_Key_Appkey, this.mApp_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
