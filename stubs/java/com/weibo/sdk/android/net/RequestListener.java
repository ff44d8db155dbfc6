// Plain stand-in for the Weibo Android SDK (Sina's sign-in and share service), which is not rebuilt here.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}
