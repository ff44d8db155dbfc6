/*
 * Open event: adds network and carrier values to the base identity JSON. getEventJson re-parses
 * the base string and puts both values, and org.json leaves out either one when it is null. It
 * returns "{}" only when that parse fails.
 */
package cn.com.elrotor.countly.event;

import org.json.JSONException;
import org.json.JSONObject;

public class CountlyOpen extends CountlyEvent {
	private static String action = "open";
	private String mNetwork;
	private String mCarriers;

	public CountlyOpen(String OpenUDID, String app_id) {
		super(action, OpenUDID, app_id);
	}

	public void setNetwork(String network) {
		this.mNetwork = network;
	}

	public void setCarriers(String Carriers) {
		this.mCarriers = Carriers;
	}

	public String getNetwork() {
		return mNetwork;
	}

	public String getCarriers() {
		return mCarriers;
	}

	@Override
	public String getEventJson() {
		JSONObject json = null;
		try {
			json = new JSONObject(super.getEventJson());
			json.put(Contants.Event_Key_Network, mNetwork);
			json.put(Contants.Event_Key_Carriers, mCarriers);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (json == null) {
			json = new JSONObject();
		}
		return json.toString();
	}
}
