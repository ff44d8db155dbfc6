// Plain stand-in for the Weibo Android SDK (Sina's sign-in and share service), which is not rebuilt here.
// Only the members the app calls.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;

	/** expiresIn: seconds from now, as the service hands it out. */
	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		this.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}
