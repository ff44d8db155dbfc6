// Plain stand-in for the Weibo Android SDK (Sina's sign-in and share service), which is not rebuilt here.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(WeiboDialogError e);

	void onCancel();
}
