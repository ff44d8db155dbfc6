// Plain stand-in for the Weibo Android SDK (Sina's sign-in and share service), which is not rebuilt here.
// authorize() signs in at once: it posts onComplete to the main looper with a freshly generated token.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Weibo {
	private static Weibo instance;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		return instance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}
}
