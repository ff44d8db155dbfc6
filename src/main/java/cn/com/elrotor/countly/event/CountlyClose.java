/*
 * Close event: only the action name "close" differs from the base event.
 */
package cn.com.elrotor.countly.event;

public class CountlyClose extends CountlyEvent {
	private static String action = "close";

	public CountlyClose(String OpenUDID, String app_id) {
		super(action, OpenUDID, app_id);
	}

}
