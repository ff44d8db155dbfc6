/*
 * Action event: adds content, category and user ids to the base identity JSON. getEventJson parses
 * the base class's JSON string, puts the three ids and serialises it again, so the setters must
 * run before it for their values to appear.
 */
package cn.com.elrotor.countly.event;

import org.json.JSONException;
import org.json.JSONObject;

public class CountlyAction extends CountlyEvent {
	private static String action = "action";
	private String mContent_id;
	private String mCate_id;
	private String mUser_id;
	
	public CountlyAction(String OpenUDID, String app_id) {
		super(action, OpenUDID, app_id);
	}

	public void setContentId(String contentid) {
		this.mContent_id = contentid;
	}

	public void setCateId(String cateid) {
		this.mCate_id = cateid;
	}

	public void setUserid(String userid) {
		this.mUser_id = userid;
	}

	public String getContentId() {
		return mContent_id;
	}

	public String getCateId() {
		return mCate_id;
	}

	public String getUserid() {
		return mUser_id;
	}

	@Override
	public String getEventJson() {
		JSONObject json = null;
		try {
			// The JSON starts from the base OpenUDID and app_id. If parsing fails, json stays null
			// and "{}" is returned, while a failure in a later put keeps the keys already added.
			// An id left null is omitted, because org.json removes a key that is put with null.
			json = new JSONObject(super.getEventJson());
			json.put(Contants.Event_Key_ContentId, mContent_id);
			json.put(Contants.Event_Key_Cateid, mCate_id);
			json.put(Contants.Event_Key_UserId, mUser_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null) {
			json = new JSONObject();
		}
		return json.toString();
	}
}
