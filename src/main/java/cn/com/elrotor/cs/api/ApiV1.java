/*
 * Builds form-encoded POST requests for a forum-style mobile API and hands back either the raw
 * VocResponse or objects produced by a parser. Each public call sends an "action" pair naming the
 * server operation plus its arguments through the shared HttpApi, which both creates and runs the
 * request. Many calls then record a tracking event through VocCountly with a thread or forum id
 * and a uid read from the "userid" preferences. The token, salt key and UA are kept in fields so
 * that newHttpApi can rebuild HttpApi with the same settings. Methods without a Context parameter
 * use the context stored by login or register, which stays null until one of those has run.
 */
package cn.com.elrotor.cs.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elrotor.countly.VocCountly;
import cn.com.elrotor.cs.parsers.VocActivityListParser;
import cn.com.elrotor.cs.parsers.VocActivityParser;
import cn.com.elrotor.cs.parsers.VocCategoryParser;
import cn.com.elrotor.cs.parsers.VocFieldParser;
import cn.com.elrotor.cs.parsers.VocThreadListParser;
import cn.com.elrotor.cs.parsers.VocThreadParser;
import cn.com.elrotor.cs.parsers.VocUserParser;
import cn.com.elrotor.cs.parsers.VocVenueParser;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.types.VocType;
import cn.com.elrotor.cs.types.VocUser;
import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.VocException;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class ApiV1 {

	/**
	 * Copied from Preferences.DEBUG when the instance is created and used to gate every Log.e call
	 * below except the one in getVenues, which reads Preferences.DEBUG directly.
	 */
	private final boolean DEBUG = Preferences.DEBUG;

	final private String TAG = "ApiV1";
	/**
	 * Static, so every instance posts forum calls to the same endpoint; the venue methods use
	 * their own host instead.
	 */
	private static String BASEURL = "http://bbs.forum.example/app/mobile/mobileapi.php";

	/**
	 * These three fields mirror what was last handed to httpApi, so newHttpApi can copy them into
	 * a fresh instance; an empty token is what loggedin treats as logged out.
	 */
	private String mAccessToken = "";
	private String mSaltkey = "";
	private String mUa = "";
	/**
	 * Replaced wholesale by newHttpApi, so any reference to the old HttpApi obtained elsewhere
	 * stops receiving new settings.
	 */
	private HttpApi httpApi = new HttpApi();
	ConnectivityManager connectivityManager = null;
	NetworkInfo activeNetInfo = null;
	/**
	 * Written only by login and register; getApiVersion, isFavorateCategory and
	 * addFavoriteCategory pass it to runHttpRequest, so before either has run they pass null.
	 */
	private Context mContext;
	/**
	 * Overwritten on each initfid or inittid call with the "userid" preferences of whatever
	 * context was passed in.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Plain concatenation with no separator added, so the argument must carry its own "?" or "/";
	 * fullUrl("?x=1") yields the endpoint followed directly by "?x=1".
	 */
	public static String fullUrl(String url) {
		return BASEURL + url;
	}

	/**
	 * Sets the values both here and on the current httpApi, so requests made without a rebuild
	 * already carry them and a later rebuild reapplies them.
	 */
	public void setAccessToken(String access_token, String saltkey) {

		mAccessToken = access_token;
		mSaltkey = saltkey;
		httpApi.setAccessToken(access_token, saltkey);

	}

	/**
	 * Stored as well as applied so that newHttpApi can restore the UA on the replacement instance.
	 */
	public void setUA(String ua) {
		mUa = ua;
		httpApi.setUA(ua);
	}

	/**
	 * setAccessToken must come first: the rebuild reads mAccessToken and mSaltkey, so reversing
	 * the order would give the new instance the previous credentials.
	 */
	public void newHttpApi(String access_token, String saltkey) {

		setAccessToken(access_token, saltkey);
		newHttpApi();

	}

	/**
	 * Creates a fresh HttpApi and reapplies only the token, salt key and UA; any other state the
	 * previous instance held is not carried over.
	 */
	public void newHttpApi() {
		// reset
		httpApi = new HttpApi();
		httpApi.setAccessToken(mAccessToken, mSaltkey);
		httpApi.setUA(mUa);
	}

	/*
	 * 用户登录状态
	 */
	public boolean loggedin() {
		// Checks only the access token; the salt key plays no part. A null or empty token both
		// count as logged out.
		return !TextUtils.isEmpty(mAccessToken);
	}

	/*
	 * 强制检查用户登录状态，如果没有登录抛出异常
	 */
	public void requireLoggedin() throws VocException {
		// Throws VocException carrying a message for the caller whenever loggedin is false, so
		// callers can stop before sending a request that needs a session.
		if (!loggedin()) {
			throw new VocException("需要登录才能进行");
		}
	}

	/*
	 * 用户登录
	 */
	public VocResponse login(String username, String password, int loginmode,
			Context context) throws VocException, Exception {
		// Stored so the methods that take no Context can still pass one to runHttpRequest.
		mContext = context;
		// The login mode int is sent as its decimal text, e.g. 2 becomes "2"; username and
		// password go as given.
		HttpPost httppost = httpApi.createHttpPost(BASEURL,

		new BasicNameValuePair("action", "mobile_login"), new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("loginmode", "" + loginmode));
		// Returned unparsed; the caller must read the result and take any token from it, since
		// this method does not call setAccessToken.
		VocResponse response = httpApi.runHttpRequest(httppost, context);

		// Logs the server message at error level only in debug builds; a null message would make
		// Log.e fail.
		if (DEBUG)
			Log.e("ApiV1###login", response.getMessage());
		return response;
	}

	/*
	 * 注册用户
	 */
	public VocResponse register(String username, String password, String email,
			Context context) throws VocException, Exception {
		mContext = context;
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_register"),
				new BasicNameValuePair("username", username),
				new BasicNameValuePair("password", password),
				new BasicNameValuePair("email", "" + email));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "register");
		return response;
	}

	/*
	 * 获取API版本
	 */
	public VocResponse getApiVersion() throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_version"));
		// Uses the stored context rather than taking one, so it depends on login or register
		// having been called on this instance.
		VocResponse response = httpApi.runHttpRequest(httppost, mContext);
		return response;
	}

	/*
	 * 获取子版块板块
	 */
	public ArrayList<VocType> getCategories(int fid, Context context)
			throws VocException, Exception {
		// Rebuilds httpApi before each such request so it starts from a fresh instance carrying
		// the current token, salt key and UA.
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_categories"),
				new BasicNameValuePair("fid", "" + fid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getCategories");
		// Recorded after the request returns but before parsing, so a failed request records
		// nothing while a parse failure still leaves the event recorded.
		initfid(context, fid);
		return response.parse(new VocCategoryParser());
	}

	/**
	 * Reads the saved uid, which is null if none has been stored, and records an event with "0" in
	 * the thread-id slot and the forum id in the second slot.
	 */
	private void initfid(Context context, int fid) {
		sharedPreferences = context.getSharedPreferences("userid",
				Context.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", null);
		VocCountly.sharedInstance().recordEvents("0", "" + fid, uid);
	}

	/**
	 * Counterpart of initfid with the slots swapped: the thread id goes first and "0" second. The
	 * parameter order (tid, context) is also the reverse of initfid's.
	 */
	private void inittid(int tid, Context context) {
		sharedPreferences = context.getSharedPreferences("userid",
				Context.MODE_PRIVATE);
		String uid = sharedPreferences.getString("uid", null);
		VocCountly.sharedInstance().recordEvents("" + tid, "0", uid);
	}

	/*
	 * 获取话题帖
	 */
	public ArrayList<VocType> getThreads(int fid, int type, int startpos,
			int count, Context context) throws VocException, Exception {
		newHttpApi();
		// Unlike the other forum calls, this one sends the forum id under the key "getfid" rather
		// than "fid".
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_threads"),
				new BasicNameValuePair("getfid", "" + fid),
				new BasicNameValuePair("type", "" + type),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getThreads");
		initfid(context, fid);
		return response.parse(new VocThreadListParser());
	}

	/*
	 * 获取话题帖详细
	 */
	public VocType getThread(int tid, Context context) throws VocException,
			Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_thread"),
				new BasicNameValuePair("tid", "" + tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getThread");
		inittid(tid, context);
		// parseone yields a single object instead of a list.
		return response.parseone(new VocThreadParser());
	}

	/*
	 * 获取话题帖评论列表
	 */
	public ArrayList<VocType> getThreadComments(int tid, int type,
			int startpos, int count, Context context) throws VocException,
			Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_thread_comments"),
				new BasicNameValuePair("tid", "" + tid), new BasicNameValuePair(
						"type", "" + type), new BasicNameValuePair("startpos",
						"" + startpos), new BasicNameValuePair("count", ""
						+ count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getThreadComments");
		inittid(tid, context);
		// Parsed as a list with VocThreadParser, whereas getThreads uses VocThreadListParser for
		// its list.
		return response.parse(new VocThreadParser());
	}

	/**
	 * Sends exactly the same request as getThreadComments but returns the unparsed response, so
	 * the caller can parse it or read other fields itself.
	 */
	public VocResponse getRawThreadComments(int tid, int type, int startpos,
			int count, Context context) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_thread_comments"),
				new BasicNameValuePair("tid", "" + tid), new BasicNameValuePair(
						"type", "" + type), new BasicNameValuePair("startpos",
						"" + startpos), new BasicNameValuePair("count", ""
						+ count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getRawThreadComments");
		inittid(tid, context);
		return response;
	}

	/*
	 * 获取详细用户信息
	 */
	public VocUser getUserinfo(Context context) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_userinfo"));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getUserinfo");
		// The cast assumes VocUserParser produces a VocUser; if it produced another VocType, this
		// line would throw ClassCastException.
		return (VocUser) response.parseone(new VocUserParser());
	}

	// <> Favorite Start
	/*
	 * 读取收藏的版块列表
	 */
	public ArrayList<VocType> getFavCategories(int startpos, int getcount,
			Context context) throws VocException, Exception {
		newHttpApi();
		// This call sends the page size under "getcount", while getFavThreads and getMyThreads
		// send the same argument under "count".
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action",
						"mobile_get_favorite_category"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("getcount", "" + getcount));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getFavCategories");
		return response.parse(new VocCategoryParser());
	}

	/*
	 * 获取收藏主题帖列表，按"special"标记筛选
	 */
	public ArrayList<VocType> getFavThreads(int special, int startpos,
			int getcount, Context context) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_favorite_threads"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + getcount),
				new BasicNameValuePair("special", "" + special));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getFavThreads");
		return response.parse(new VocThreadListParser());
	}

	/*
	 * 添加收藏帖子
	 */
	public VocResponse addFavoriteThread(String tid, Context context)
			throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_add_favorite_thread"),
				new BasicNameValuePair("tid", tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getFavThreads");
		// parseInt runs only after the request has been sent, so a non-numeric tid still reaches
		// the server and then throws NumberFormatException before any event is recorded or the
		// response is returned.
		inittid(Integer.parseInt(tid), context);
		return response;
	}

	/*
	 * 删除收藏帖子
	 */
	public VocResponse delFavoriteThread(String tid, Context context)
			throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_del_favorite_thread"),
				new BasicNameValuePair("tid", tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "delFavoriteThread");
		// Same ordering as addFavoriteThread: the request is sent before the id string is
		// converted for the tracking event.
		inittid(Integer.parseInt(tid), context);
		return response;
	}

	/*
	 * 收藏板块是否已经关注
	 */
	public VocResponse isFavorateCategory(int fid) throws VocException,
			Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_is_fav_category"),
				new BasicNameValuePair("fid", "" + fid));
		// Relies on the context stored by login or register, as do addFavoriteCategory and
		// getApiVersion.
		VocResponse response = httpApi.runHttpRequest(httppost, mContext);
		return response;
	}

	/*
	 * 收藏板块添加收藏
	 */
	public VocResponse addFavoriteCategory(int fid) throws VocException,
			Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_add_favorite_category"),
				new BasicNameValuePair("fid", "" + fid));
		VocResponse response = httpApi.runHttpRequest(httppost, mContext);
		return response;
	}

	/*
	 * 删除收藏板块
	 */
	public VocResponse delFavoriteCategory(int fid, Context context)
			throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_del_favorite_category"),
				new BasicNameValuePair("fid", "" + fid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "delFavoriteCategory");
		initfid(context, fid);
		return response;
	}

	// </> Favorite End

	// <> My Topic Start
	/*
	 * 读取用户自己发表的帖子
	 */
	public ArrayList<VocType> getMyThreads(int startpos, int getcount,
			Context context) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_post_threads"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + getcount));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getMyThreads");
		return response.parse(new VocThreadListParser());
	}

	/*
	 * 搜索板块
	 */
	public ArrayList<VocType> searchCategories(String keywords, Context context)
			throws VocException, Exception {
		// Reuses the current httpApi without rebuilding it, as do searchThreads, the activity and
		// tuangou list calls and the venue calls.
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_search_category"),
				new BasicNameValuePair("keywords", keywords));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "searchCategories");
		return response.parse(new VocCategoryParser());
	}

	/*
	 * 搜索帖子，带special标记
	 */
	public ArrayList<VocType> searchThreads(String keywords, int special,
			int fid, int startpos, int count, Context context)
			throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_search_threads"),
				new BasicNameValuePair("keywords", keywords),
				new BasicNameValuePair("special", "" + special),
				new BasicNameValuePair("fid", "" + fid), new BasicNameValuePair(
						"startpos", "" + startpos), new BasicNameValuePair(
						"count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "searchThreads");
		// Records the forum id exactly as passed, so a search across all forums records whatever
		// value the caller used for "fid".
		initfid(context, fid);
		return response.parse(new VocThreadListParser());
	}

	// <> Post Start
	/*
	 * 发表新主题帖
	 */
	public VocResponse postThread(int fid, String title, String content,
			Context context) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_post_thread"),
				new BasicNameValuePair("fid", "" + fid),
				new BasicNameValuePair("title", title),
				new BasicNameValuePair("content", content));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "postThread");
		initfid(context, fid);
		return response;
	}

	/*
	 * 对评论进行评论
	 */
	public VocResponse postComment(int tid, String title, String pid,
			String content, Context context) throws VocException, Exception {
		if (DEBUG)
			Log.e("ApiV1 tid", tid + "");
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_post_comment"),
				new BasicNameValuePair("tid", "" + tid),
				new BasicNameValuePair("title", title),
				new BasicNameValuePair("content", content),
				new BasicNameValuePair("pid", pid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "postComment");
		inittid(tid, context);
		return response;
	}

	/*
	 * 上传图片
	 */
	public VocResponse uploadImg(int fid, String imagePathToJpg, Context context)
			throws VocException, Exception {
		newHttpApi();
		// Goes through httpUpload instead of createHttpPost and runHttpRequest; it takes the file
		// path along with the two pairs and receives no context.
		VocResponse response = httpApi.httpUpload(BASEURL, imagePathToJpg,
				new BasicNameValuePair("action", "mobile_upload"),
				new BasicNameValuePair("fid", "" + fid));
		if (DEBUG)
			Log.e("open page", "uploadImg");
		initfid(context, fid);
		return response;

	}

	// </> Post End

	// <>Activity start
	/*
	 * 获取活动列表
	 */
	public ArrayList<VocType> getActivities(int startpos, int count,
			Context context) throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_activities"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getActivities");
		// Activity lists and tuangou lists are read with the same VocActivityListParser.
		return response.parse(new VocActivityListParser());
	}

	/*
	 * 获取交易列表
	 */
	public ArrayList<VocType> getTuangous(int startpos, int count,
			Context context) throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_tuangous"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getTuangous");
		return response.parse(new VocActivityListParser());
	}

	/*
	 * 获取热门活动列表
	 */
	public ArrayList<VocType> getHotActivities(int startpos, int count,
			Context context) throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_hot_activities"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getHotActivities");
		return response.parse(new VocActivityListParser());
	}

	/*
	 * 获取热门交易列表
	 */
	public ArrayList<VocType> getHotTuangous(int startpos, int count,
			Context context) throws VocException, Exception {
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_hot_tuangous"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getHotTuangous");
		return response.parse(new VocActivityListParser());
	}

	/*
	 * 获取我的活动列表
	 */
	public ArrayList<VocType> getMyActivities(int startpos, int count,
			Context context) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_myactivity_threads"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getMyActivities");
		// The user's own activities come back as threads and are parsed with VocThreadListParser,
		// not the activity parser.
		return response.parse(new VocThreadListParser());
	}

	/*
	 * 获取我的交易列表
	 */
	public ArrayList<VocType> getMyTuangous(int startpos, int count,
			Context context) throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_mytuangou_threads"),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getMyTuangous");
		return response.parse(new VocThreadListParser());
	}

	/*
	 * 获取指定活动详细
	 */
	public VocType getActivity(int tid, Context context) throws VocException,
			Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_activity_thread"),
				new BasicNameValuePair("tid", "" + tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getActivity");
		inittid(tid, context);
		return response.parseone(new VocActivityParser());
	}

	/*
	 * 获取指定交易详细
	 */
	public VocType getTuangou(int tid, Context context) throws VocException,
			Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_get_tuangou_thread"),
				new BasicNameValuePair("tid", "" + tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getTuangou");
		inittid(tid, context);
		// Tuangou details use VocActivityParser, the same parser as getActivity.
		return response.parseone(new VocActivityParser());
	}

	/*
	 * 获取活动表单
	 */
	public VocType getActivityFields(int tid, Context context)
			throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_join_activity_item"),
				new BasicNameValuePair("tid", "" + tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getActivityFields");
		inittid(tid, context);
		// Returns the form description from VocFieldParser; its entries are what a caller would
		// send back through paramlist in joinActivity.
		return response.parseone(new VocFieldParser());
	}

	/*
	 * 获取交易表单
	 */
	public VocType getTuangouFields(int tid, Context context)
			throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_join_tuangou_item"),
				new BasicNameValuePair("tid", "" + tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getTuangouFields");
		inittid(tid, context);
		return response.parseone(new VocFieldParser());
	}

	/*
	 * 参加活动
	 */
	public VocResponse joinActivity(int tid, List<NameValuePair> paramlist,
			Context context) throws VocException, Exception {
		newHttpApi();
		// Two slots are reserved in front for the action and tid; with three caller pairs the
		// array holds 5, and the pairs land at indexes 2 to 4. An empty list sends only the two
		// fixed pairs, and a null list throws NullPointerException here.
		NameValuePair[] params = new NameValuePair[paramlist.size() + 2];
		params[0] = new BasicNameValuePair("action", "mobile_join_activity");
		params[1] = new BasicNameValuePair("tid", "" + tid);

		int len = paramlist.size();
		for (int i = 0; i < len; i++) {
			NameValuePair param = paramlist.get(i);
			// Caller pairs are copied in order after the fixed ones and are not checked for keys
			// that repeat "action" or "tid".
			params[i + 2] = param;
		}

		HttpPost httppost = httpApi.createHttpPost(BASEURL, params);
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "joinActivity");
		inittid(tid, context);
		return response;
	}

	/*
	 * 参加交易
	 */
	public VocResponse joinTuangou(int tid, List<NameValuePair> paramlist,
			Context context) throws VocException, Exception {
		newHttpApi();
		// Same layout as joinActivity: the action and tid come first, then the caller's pairs from
		// index 2 onward.
		NameValuePair[] params = new NameValuePair[paramlist.size() + 2];
		params[0] = new BasicNameValuePair("action", "mobile_join_tuangou");
		params[1] = new BasicNameValuePair("tid", "" + tid);

		int len = paramlist.size();
		for (int i = 0; i < len; i++) {
			NameValuePair param = paramlist.get(i);
			params[i + 2] = param;
		}

		HttpPost httppost = httpApi.createHttpPost(BASEURL, params);
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "joinTuangou");
		inittid(tid, context);
		return response;
	}

	/*
	 * 取消活动
	 */
	public VocResponse cancelActivity(int tid, Context context)
			throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_cancel_activity"),
				new BasicNameValuePair("tid", "" + tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "cancelActivity");
		inittid(tid, context);
		return response;
	}

	/*
	 * 取消交易
	 */
	public VocResponse cancelTuangou(int tid, Context context)
			throws VocException, Exception {
		newHttpApi();
		HttpPost httppost = httpApi.createHttpPost(BASEURL,
				new BasicNameValuePair("action", "mobile_cancel_tuangou"),
				new BasicNameValuePair("tid", "" + tid));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "cancelTuangou");
		inittid(tid, context);
		return response;
	}
	// <>end

	// <>圈子大全
	/*
	 * 获取店铺列表
	 */
	public ArrayList<VocType> getVenues(int type, int aid, int cid,
			int startpos, int count, Context context) throws VocException,
			Exception {
		// Venue lookups post to a separate search host, not BASEURL.
		String host = "http://app.search.example/search/";
		String action;
		if (Preferences.DEBUG)
			Log.e(TAG, "run :" + type + aid + cid + startpos + count);
		// Maps the type code to an action: 2 gives "shopping", 3 gives "life", and 1 or any other
		// value, such as 0 or 7, falls through to "food".
		switch (type) {
		case 2:
			action = "shopping";
			break;
		case 3:
			action = "life";
			break;
		case 1:
		default:
			action = "food";
			break;
		}
		HttpPost httppost = httpApi.createHttpPost(host,
				new BasicNameValuePair("action", action),
				new BasicNameValuePair("aid", "" + aid),
				new BasicNameValuePair("cid", "" + cid),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "getVenues");
		// Venue results go through VocVenueParser, and unlike the forum calls no tracking event is
		// recorded.
		return response.parse(new VocVenueParser());
	}

	/*
	 * 搜索店铺
	 */
	public ArrayList<VocType> searchVenues(String keywords, int startpos,
			int count, Context context) throws VocException, Exception {
		String host = "http://app.search.example/search/";
		// Searching uses the same host as getVenues with the fixed action "search"; no type, aid
		// or cid is sent.
		HttpPost httppost = httpApi.createHttpPost(host,
				new BasicNameValuePair("action", "search"),
				new BasicNameValuePair("keywords", keywords),
				new BasicNameValuePair("startpos", "" + startpos),
				new BasicNameValuePair("count", "" + count));
		VocResponse response = httpApi.runHttpRequest(httppost, context);
		if (DEBUG)
			Log.e("open page", "searchVenues");
		return response.parse(new VocVenueParser());
	}

	// <>圈子大全

}
