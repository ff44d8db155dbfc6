// Plain stand-in for the Weibo Android SDK (Sina's sign-in and share service), which is not rebuilt here.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}
