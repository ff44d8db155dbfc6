/*
 * Posts user-edited text to Weibo, with an image when one is attached. onCreate reads the text,
 * the photo flag and the image path from the intent extras, loads the stored token from the
 * "setting" preferences and previews the image. The send button then calls the statuses upload or
 * update API, depending on the flag. Each result comes back through a RequestListener and is shown
 * as a toast.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.elrotor.cs.utils.Preferences;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareAct extends Activity implements View.OnClickListener {
	private EditText share_info;
	private Button share_back; //返回按钮
	private Button btn; //发送按钮
	private Oauth2AccessToken access_token; // Weibo 授权实体类
	private String shareUrl;
	private String cacheDir; //sdcard目录
	Bitmap bitmap = null;
	String status; //分享到微博的文字内容
	boolean hasPhoto; //判断是文字还是文字＋图片
	String albumPath=null;
	ImageView iv;
	String urlShareString;
	private SharedPreferences pre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xinlangshare);
		share_info = (EditText)findViewById(R.id.share_info);
		
		//获取传入的值
		Bundle bundle = getIntent().getExtras();
		 status = bundle.getString("status");
		 // The "nophoto" extra is true when an image is attached: the image is loaded and the
		 // upload API is used.
		 hasPhoto= bundle.getBoolean("nophoto");
		albumPath = bundle.getString("albumpath");
		//albumPath 是这里传入的图片的路径的
		share_info.setText(status);
		//读取本地保存的授权信息
		pre = getSharedPreferences("setting", MODE_PRIVATE);
		// When nothing is stored, the token defaults to an empty string and the expiry to "0".
		access_token = new Oauth2AccessToken(pre.getString("token", ""),
				pre.getString("expires_in", "0"));
		//获取sdcard存储路径
	    cacheDir = Environment.getExternalStorageDirectory() + "";
	    
	    iv = (ImageView) findViewById(R.id.image_info);
	    //判断是文字还是单纯的文字＋图片
	    
			if (hasPhoto) {
				// bitmap is still null when onCreate runs, so the file at albumPath is decoded
				// here; decodeFile returns null when the file cannot be decoded, which leaves the
				// preview empty.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeFile(albumPath, null);
				}
				iv.setImageBitmap(bitmap);
			}
	   

		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		share_back=(Button)findViewById(R.id.share_back);
		share_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this handler and are told apart by view id.
		switch (v.getId()) {
		case R.id.share_back:
			finish();
			break;
		case R.id.btn:
			//分享到 微博
				StatusesAPI api = new StatusesAPI(access_token);
				// The flag chooses between upload, which sends the edited text together with the
				// image file at albumPath, and update, which sends the text only.
				if(hasPhoto)
				{
					if(Preferences.DEBUG)
					{
						Log.e("ShareAct", hasPhoto+"图片分享");
					}
					// The listener callbacks can run off the UI thread; each posts its toast
					// through runOnUiThread for that reason.
					api.upload(share_info.getText().toString(), albumPath, " ", " ", new RequestListener() {

						@Override
						public void onIOException(final IOException exception) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShareAct.this, exception.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onError(final WeiboException exception) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Every API error shows the same fixed text; the exception
									// message is logged only when Preferences.DEBUG is set.
									Toast.makeText(ShareAct.this, "Repeat conetnt",
											Toast.LENGTH_SHORT).show();
								if(Preferences.DEBUG)
								{
									Log.e("ShareAct shareError photo", exception.getMessage());
								}
								}
							});
						}

						@Override
						public void onComplete(String response) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShareAct.this, "分享成功",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}else{
					if(Preferences.DEBUG)
					{
						Log.e("ShareAct", hasPhoto+"文字分享");
					}
					// Text-only post: the edited text is sent with the two fixed string arguments
					// shown, and the result is reported through the same three toasts as the
					// upload branch.
					api.update(share_info.getText().toString(), " 0.0", "0.0 ", new RequestListener() {

						@Override
						public void onIOException(final IOException exception) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShareAct.this, exception.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}

						@Override
						public void onError(final WeiboException exception) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShareAct.this, "Repeat conetnt",
											Toast.LENGTH_SHORT).show();
									if(Preferences.DEBUG)
									{
									Log.e("ShareAct shareError word", exception.getMessage());
									}
								}
							});
						}

						@Override
						public void onComplete(String response) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ShareAct.this, "分享成功",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
				}
			
			break;

		default:
			break;
		}
	}
}
