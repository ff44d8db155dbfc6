/*
 * Install event: adds phone, resolution, OS version and channel id to the base identity JSON.
 * getEventJson re-parses the base JSON string and puts the four values. The setters must be called
 * first, and any field left null is omitted, since org.json removes a key that is put with null.
 */
package cn.com.elrotor.countly.event;

import org.json.JSONException;
import org.json.JSONObject;

public class CountlyInstall extends CountlyEvent {
	private static String action = "install";
	private String mPhone;
	private String mResolution;
	private String mOs_version;
	private String mChannel_id;

	public CountlyInstall(String OpenUDID, String app_id) {
		super(action, OpenUDID, app_id);
	}

	public void setPhone(String Phone) {
		this.mPhone = Phone;
	}

	public void setResolution(String Resolution) {
		this.mResolution = Resolution;
	}

	public void setOs_version(String Os_version) {
		this.mOs_version = Os_version;
	}

	public void setChannel_id(String Channel_id) {
		this.mChannel_id = Channel_id;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getResolution() {
		return mResolution;
	}

	public String getOs_version() {
		return mOs_version;
	}

	public String getChannel_id() {
		return mChannel_id;
	}

	@Override
	public String getEventJson() {
		JSONObject json = null;
		try {
			// If parsing the base string fails, json stays null and "{}" is returned. A failure in
			// a later put keeps the keys already added.
			json = new JSONObject(super.getEventJson());
			json.put(Contants.Event_Key_Phone, mPhone);
			json.put(Contants.Event_Key_Resolution, mResolution);
			json.put(Contants.Event_Key_OsVersion, mOs_version);
			json.put(Contants.Event_Key_ChannelId, mChannel_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null) {
			json = new JSONObject();
		}
		return json.toString();
	}

}
