// Plain stand-in for the Weibo Android SDK (Sina's sign-in and share service), which is not rebuilt here.
// Posts are kept in memory (posted() reads them) and answered on a worker thread, as the SDK does.
// Refused like the service: a text already posted goes to onError;
// an upload whose image file is missing goes to onIOException.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class StatusesAPI {
	private static final List<String> POSTED = new ArrayList<String>();
	public StatusesAPI(Oauth2AccessToken token) {
	}

	/** The status texts posted so far, oldest first. */
	public static List<String> posted() {
		synchronized (POSTED) {
			return new ArrayList<String>(POSTED);
		}
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		post(content, null, listener);
	}

	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		post(content, file, listener);
	}

	private void post(final String text, final String file, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (file != null && !new File(file).isFile()) {
					listener.onIOException(new FileNotFoundException(file));
					return;
				}
				String error = null;
				int id = 0;
				synchronized (POSTED) {
					if (POSTED.contains(text)) {
						error = "repeat content!";
					} else {
						POSTED.add(text);
						id = POSTED.size();
					}
				}
				if (error != null) {
					listener.onError(new WeiboException(error));
				} else {
					listener.onComplete("{\"id\":" + id + ",\"text\":" + JSONObject.quote(text) + "}");
				}
			}
		}).start();
	}
}
