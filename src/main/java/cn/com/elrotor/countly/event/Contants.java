package cn.com.elrotor.countly.event;

/**
 * JSON key names written into the event payloads. Only some are used by the getEventJson methods;
 * the time and action keys are not written by any of them.
 */
public class Contants {
	public final static String Event_Key_Appkey = "app_id";
	public final static String Event_Key_Time = "t";
	public final static String Event_Key_Action = "action";
	public final static String Event_Key_UDID = "OpenUDID";
	public final static String Event_Key_ChannelId = "channel_id";
	public final static String Event_Key_ContentId = "content_id";
	public final static String Event_Key_Cateid = "cate_id";
	public final static String Event_Key_UserId = "user_id";
	public final static String Event_Key_Phone = "phone";
	public final static String Event_Key_Resolution = "resolution";
	public final static String Event_Key_OsVersion = "os_version";
	public final static String Event_Key_Network = "network";
	public final static String Event_Key_Carriers = "carriers";
}
