/*
 * Posts a status text to Sina Weibo using the access token and secret kept on MainApplication.
 * When either of them is missing, it starts the out-of-band OAuth 1 sign-in instead. The posting
 * branch builds a form POST, signs it with signpost and treats any status other than 200 as a
 * failure. The sign-in branch fetches a request token, keeps the consumer and provider on
 * MainApplication and opens the authorize page in WebViewActivity; the status itself is not sent
 * on that path.
 */
package cn.com.elrotor.cs.utils;

import android.app.Activity;
import android.content.Intent;

import cn.com.elrotor.cs4android.MainApplication;
import cn.com.elrotor.cs4android.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/** Posts a status to Sina Weibo over OAuth1 (signpost); without a stored token it starts the PIN sign-in. */
public class BaseSinaOAuth {

    private static final String CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_SINA_CONSUMER_SECRET";
    private static final String API = "http://api.t.sina.com.cn/";

    public void syncSinaWeiBo(Activity activity, MainApplication mainApp, String status) throws Exception {
        String token = mainApp.getSinaAccessToken();
        String secret = mainApp.getSinaAccessSecret();
        // Both values must be non-null; having one without the other counts as not signed in.
        if (token != null && secret != null) {
            CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
            consumer.setTokenWithSecret(token, secret);
            HttpPost post = new HttpPost(API + "statuses/update.json");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("status", status));
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // Signing comes after setEntity, so the form-encoded status parameter is part of what
            // the signature covers.
            consumer.sign(post);
            HttpResponse response = new DefaultHttpClient().execute(post);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() != 200) {
                // The response body, read before the status check, becomes the exception message.
                throw new Exception(body);
            }
        } else {
            // Stored on mainApp rather than in locals, so the consumer, which holds the request
            // token once retrieveRequestToken returns, outlives this call.
            mainApp.httpOauthConsumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
            mainApp.httpOauthprovider = new CommonsHttpOAuthProvider(API + "oauth/request_token",
                    API + "oauth/access_token", API + "oauth/authorize");
            // OUT_OF_BAND asks for no callback, so the returned authorize URL leads the user to a
            // PIN rather than back to the app.
            String authUrl = mainApp.httpOauthprovider.retrieveRequestToken(mainApp.httpOauthConsumer,
                    OAuth.OUT_OF_BAND);
            // WebViewActivity rebuilds the status from subject and tid after the sign-in.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("intent_extra_uri", authUrl);
            intent.putExtra("subject", activity.getIntent().getStringExtra("subject"));
            intent.putExtra("tid", activity.getIntent().getIntExtra("tid", 0));
            activity.startActivity(intent);
        }
    }
}
