/*
 * Wraps one Apache HttpClient for the app's API calls. createHttpGet and createHttpPost build
 * requests whose null-valued parameters are dropped, and executeHttpRequest, executeRawHttpRequest
 * or runHttpRequest send them, turning failures and non-200 statuses into VocException. The cookie
 * from setAccessToken is added by createHttpPost and httpUpload, while the UA from setUA is sent
 * only by httpUpload. httpUpload takes a separate path: it posts a JPEG file as multipart data
 * over HttpURLConnection, using the GET-style query string as its URL.
 */
package cn.com.elrotor.cs.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.JSONUtils;
import cn.com.elrotor.cs.utils.Preferences;
import cn.com.elrotor.cs.utils.VocException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpApi {
    /**
     * Copied from Preferences.DEBUG per instance, and gates every log call below.
     */
    private final boolean DEBUG = Preferences.DEBUG;

    private final String TAG = "HttpApi";

    /**
     * Sent as User-Agent by createHttpPost and createHttpURLConnectionPost regardless of setUA,
     * and by httpUpload when ua is empty.
     */
    private String DEFAULT_CLIENT_VERSION = "CS-APHONE-" + Preferences.VERSION + " / " + Preferences.DEVICE_UUID; 

    private final String CLIENT_VERSION_HEADER = "User-Agent";

    private final String CLIENT_COOKIE_HEADER = "Cookie";
    
    /**
     * Seconds. Multiplied by 1000 for the HttpURLConnection connect timeout and for the HttpClient
     * connect and socket timeouts, so each is 60000 ms.
     */
    private final int TIMEOUT = 60;

    /**
     * Full Cookie header value built by setAccessToken, or null when no token is set. While it is
     * null or empty, no Cookie header is added.
     */
    private String accessToken = null;
    private String ua = null;

    /**
     * A single client per instance, backed by a thread-safe connection manager so pooled
     * connections are reused across requests.
     */
    private final DefaultHttpClient mHttpClient;


    public HttpApi () {
        setUA(DEFAULT_CLIENT_VERSION);
        mHttpClient = createHttpClient();
    }

    /**
     * The supplied client is used as given, so the timeouts, schemes and redirect setting from
     * createHttpClient do not apply to it.
     */
    public HttpApi (DefaultHttpClient httpClient) {
        setUA(DEFAULT_CLIENT_VERSION);
        mHttpClient = httpClient;
    }



    /**
     * Null or empty input clears the stored UA, and httpUpload then falls back to
     * DEFAULT_CLIENT_VERSION.
     */
    public void setUA(String ua) {
        if (TextUtils.isEmpty(ua)) {
            this.ua = null;
        } else {
            if (DEBUG) {
                Log.d(TAG, "ua changed to :" + ua);
            }
            this.ua = ua;
        }
        
    }

    public String getUA() {
        return this.ua;
    }

    /**
     * Only access is URL-encoded, and saltkey is inserted as is. For example, access "a b" with
     * saltkey "s" gives "Vu4U_1441_auth=a+b;Vu4U_1441_saltkey=s". An empty access clears the token
     * whatever saltkey is.
     */
    public void setAccessToken(String access,String saltkey) {
        if (TextUtils.isEmpty(access)) {
            this.accessToken = null;
        } else {
            try {
                this.accessToken =  "Vu4U_1441_auth=" + URLEncoder.encode(access, "UTF-8") + ";Vu4U_1441_saltkey="+saltkey;
            } catch (UnsupportedEncodingException e) {
                     
            }
            if (DEBUG) {
                Log.d(TAG, "accessToken changed");
            }
        }
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    /**
     * Closes expired pooled connections before each request, because stale checking is off in
     * createHttpParams. Any exception from the client is replaced by a VocException with the fixed
     * network-error message, so callers cannot see the original cause.
     */
    public HttpResponse executeHttpRequest(HttpRequestBase httpRequest)
            throws VocException, Exception {
        if (DEBUG)
            Log.d(TAG, "executing HttpRequest for: "
                    + httpRequest.getURI().toString());
        try {
            mHttpClient.getConnectionManager().closeExpiredConnections();
            return mHttpClient.execute(httpRequest);
        } catch (Exception e) {
            throw new VocException("请检查网络连接");
        }

    }

    /**
     * Returns the body text for 200. For 401, a non-empty body goes to JSONUtils.getError and its
     * result becomes the exception message. Any other status consumes the body so the connection
     * can return to the pool, then throws the network-error message.
     */
    public String executeRawHttpRequest(HttpRequestBase httpRequest)
            throws Exception {
        HttpResponse response = executeHttpRequest(httpRequest);
        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
                return EntityUtils.toString(response.getEntity());
            case HttpStatus.SC_UNAUTHORIZED:
                String responseRawData = EntityUtils
                        .toString(response.getEntity());
                String errMsg = "请检查网络连接";
                if (!TextUtils.isEmpty(responseRawData)) {
                    errMsg = JSONUtils.getError(responseRawData);
                }
                throw new VocException(errMsg);
            default:
                response.getEntity().consumeContent();
                throw new VocException("请检查网络连接");
        }
    }

    /**
     * Uses the same status handling as executeRawHttpRequest, but parses a 200 body into a
     * VocResponse with JSONUtils.consume. The context argument is not read here.
     */
    public VocResponse runHttpRequest(HttpRequestBase httpRequest,
            Context context) throws VocException, Exception {
        if (DEBUG) {
            Log.d(TAG, "doHttpRequest: " + httpRequest.getURI());
        }
        HttpResponse response = executeHttpRequest(httpRequest);
        switch (response.getStatusLine().getStatusCode()) {
            case HttpStatus.SC_OK:
            	String content = EntityUtils.toString(response.getEntity());
            	if (DEBUG) {
                    Log.d(TAG, "get HttpRequest : " + content);
                }
                return JSONUtils.consume(content);
            case HttpStatus.SC_UNAUTHORIZED:
                String responseRawData = EntityUtils.toString(response
                        .getEntity());
                String errMsg = "请检查网络连接";
                if (!TextUtils.isEmpty(responseRawData)) {
                    errMsg = JSONUtils.getError(responseRawData);
                }
                throw new VocException(errMsg);
            default:
                response.getEntity().consumeContent();
                throw new VocException("请检查网络连接");
        }

    }

    public HttpGet createHttpGet(String url,
            NameValuePair... nameValuePairs) {
        if (DEBUG)
            Log.d(TAG, "creating HttpGet for: " + url);
        String paramString = URLEncodedUtils.format(
                paramAuth(nameValuePairs), HTTP.UTF_8);
        HttpGet httpGet = new HttpGet(url + "?" + paramString);
        if (DEBUG)
            Log.d(TAG, "Created: " + httpGet.getURI());
        return httpGet;
    }

    /**
     * Sets no-cache headers, the default client version as User-Agent (not the setUA value), and
     * the cookie when a token is set. The parameters go in a UTF-8 form body after null values are
     * dropped.
     */
    public HttpPost createHttpPost(String url,
            NameValuePair... nameValuePairs) {
        if (DEBUG)
            Log.d(TAG, "creating HttpPost for: " + url);
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("Cache-Control", "no-cache");
        httpPost.addHeader("Pragma", "no-cache");
        // Indexing element 0 needs at least one pair, and the cast needs that pair to be a
        // BasicNameValuePair; otherwise this line throws.
        BasicNameValuePair nvp = (BasicNameValuePair) nameValuePairs[0];
        

        
        httpPost.addHeader(CLIENT_VERSION_HEADER, DEFAULT_CLIENT_VERSION);
        if (!TextUtils.isEmpty(accessToken)) {
            httpPost.addHeader(CLIENT_COOKIE_HEADER, accessToken);
        }
        try {
            httpPost.setEntity(new UrlEncodedFormEntity(
                    paramAuth(nameValuePairs),
                    HTTP.UTF_8));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(
                    "Unable to encode http parameters.");
        }
        if (DEBUG)
            Log.d(TAG, "Created: " + httpPost);
        return httpPost;
    }

    /**
     * Returns the connection before it connects. The Content-Type carries the boundary that
     * httpUpload also writes into the body, so the two must be the same string.
     */
    public HttpURLConnection createHttpURLConnectionPost(URL url,
            String boundary) throws IOException {
        HttpURLConnection conn;
        conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);// 允许输入
        conn.setDoOutput(true);// 允许输出
        conn.setUseCaches(false);// 不使用Cache
        conn.setConnectTimeout(TIMEOUT * 1000);
        conn.setRequestMethod("POST");
        conn.setRequestProperty(CLIENT_VERSION_HEADER, DEFAULT_CLIENT_VERSION);
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data;"
                + "charset=utf-8;" + "boundary=" + boundary);
        return conn;
    }

    // 只保留值不为null的参数
    private List<NameValuePair> paramAuth(NameValuePair... nameValuePairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Kept pairs stay in input order, so query and form fields appear in the order they were
        // passed.
        for (int i = 0; i < nameValuePairs.length; i++) {
            NameValuePair param = nameValuePairs[i];
            if (param.getValue() != null) {
                if (DEBUG)
                    Log.e(TAG, "Param: " + param);
                params.add(param);
            }
        }

        return params;
    }

    /**
     * 创建一个用于网络请求的client
     * 
     * @return 带有指定HttpParams的client (不为空)
     */
    public final DefaultHttpClient createHttpClient() {
        // Registers plain sockets on port 80 for http and the default SSL socket factory on port
        // 443 for https. No other scheme is registered for this client.
        SchemeRegistry supportedSchemes = new SchemeRegistry();

        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));// 正常的协议

        SocketFactory ssf = SSLSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("https", ssf, 443));// https协议
        HttpParams params = createHttpParams();
        // 截止重定向，默认是true
        HttpClientParams.setRedirecting(params, false);

        // Redirects are off in params, so 3xx responses reach executeRawHttpRequest and
        // runHttpRequest and fall into their default branch.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
                supportedSchemes);
        return new DefaultHttpClient(ccm, params);
    }

    /**
     * 为网络请求创建http参数()
     */
    private final HttpParams createHttpParams() {
        HttpParams params = new BasicHttpParams();
        final int TIMEOUT_MILLISEC = TIMEOUT * 1000;
        // With stale checks off, executeHttpRequest closes expired connections before each request
        // instead.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLISEC);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        return params;
    }

    /**
     * Query parameters go in the URL, built through createHttpGet so null values are dropped. The
     * body holds one multipart part named photodata with filename image.jpg. Response lines are
     * joined without separators and parsed by JSONUtils.consume, and any parse failure is reported
     * as the network-error message.
     */
    public VocResponse httpUpload(String url, String imagePathToJpg,
            NameValuePair... nameValuePairs) throws IOException, VocException {
        if (DEBUG)
           Log.d(TAG, imagePathToJpg);
        // Each part starts with PREFIX+BOUNDARY, and the body ends with PREFIX+BOUNDARY+PREFIX.
        // The header set in createHttpURLConnectionPost uses the same value.
        String BOUNDARY = "------------------6163046662555588";// 边界标识
        String PREFIX = "--", LINE_END = "\r\n";

        int maxBufferSize = 1024 * 8;
        File file = new File(imagePathToJpg);

        FileInputStream fileInputStream = new FileInputStream(file);
        URL connectionUrl = null;
        HttpGet httpGet = createHttpGet(url, nameValuePairs);
        connectionUrl = httpGet.getURI().toURL();

        HttpURLConnection conn = createHttpURLConnectionPost(connectionUrl,
                BOUNDARY);
        // Uses the setUA value when one is set, unlike createHttpPost, and overwrites the default
        // that createHttpURLConnectionPost already set.
        if (TextUtils.isEmpty(ua))
            conn.setRequestProperty(CLIENT_VERSION_HEADER,
                    DEFAULT_CLIENT_VERSION);
        else
            conn.setRequestProperty(CLIENT_VERSION_HEADER, ua);
        if (!TextUtils.isEmpty(accessToken)) {
            conn.setRequestProperty(CLIENT_COOKIE_HEADER, accessToken);
        }
        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
        String name = "photodata";
        String fileName = "image.jpg";
        dos.writeBytes("Content-Disposition: form-data; name=\"" + name
                + "\";filename=\"" + fileName + "\"" + LINE_END);

        dos.writeBytes("Content-Type: image/jpeg" + LINE_END);
        dos.writeBytes(LINE_END);

        // Chunk size comes from available(), capped at 8192. For example, a 20000-byte file goes
        // out as 8192, 8192 and 3616 bytes; then available() is 0, a zero-length read returns 0
        // and the loop stops. The buffer is sized once, and later chunks do not exceed it as
        // available() shrinks.
        int bytesAvailable = fileInputStream.available();
        int bufferSize = Math.min(bytesAvailable, maxBufferSize);
        byte[] buffer = new byte[bufferSize];

        int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

        int totalBytesRead = bytesRead;

        while (bytesRead > 0) {

            dos.write(buffer, 0, bytesRead);
            bytesAvailable = fileInputStream.available();
            bufferSize = Math.min(bytesAvailable, maxBufferSize);
            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            totalBytesRead += bytesRead;
        }

        // The CRLF ends the file data, and the boundary with trailing dashes ends the multipart
        // body.
        dos.writeBytes(LINE_END);
        dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
        fileInputStream.close();

        dos.flush();
        // Closing the output stream completes the request body, and getInputStream then waits for
        // the server's response.
        dos.close();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                conn.getInputStream()));
        String responseLine;
        StringBuilder response = new StringBuilder();
        while ((responseLine = in.readLine()) != null)
            response.append(responseLine);
        in.close();
        try {
            if (Preferences.DEBUG)
                Log.d(TAG, response.toString());
            return JSONUtils.consume(response.toString());
        } catch (Exception e) {
            throw new VocException("请检查网络连接");
        }
    }
}
