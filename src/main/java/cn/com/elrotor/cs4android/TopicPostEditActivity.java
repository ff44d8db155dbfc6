/*
 * Lets the user write either a new forum thread or a reply to one, attach uploaded images, and
 * post it. Intent extras in onCreate choose the mode and the target ids. The title and body are
 * restored from and saved to application preferences as a draft. A camera or gallery image is
 * resampled into one fixed temp file and uploaded by MyAsyncTask. The URL that comes back is kept
 * in imgs and shown as a thumbnail row. On submit, each stored URL is appended to the body as an
 * [img] tag and sent by postThread or postComment. The bottom panel switches between the image
 * list and the smiley flipper, and flings page the smileys only while they are showing.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elrotor.cs.api.VocApi;
import cn.com.elrotor.cs.types.VocResponse;
import cn.com.elrotor.cs.utils.ImageUtils;
import cn.com.elrotor.cs.utils.NotificationsUtil;
import cn.com.elrotor.cs.utils.UiUtil;
import cn.com.elrotor.cs.widget.SmilesFlipperView;

import java.io.File;
import java.util.ArrayList;

public class TopicPostEditActivity extends Activity implements
		OnGestureListener {

	private final String TAG = "TopicPostEditActivity";
	private Dialog AddPhotoDialog = null;

	/**
	 * One progress dialog field is shared by both task kinds: it is shown in onPreExecute and
	 * dismissed in onPostExecute.
	 */
	private ProgressDialog dialog;
	private VocApi mApi;
	private MainApplication mainApp;
	/**
	 * Written by doInBackground and read in onPostExecute, where an upload's data is used as the
	 * image URL.
	 */
	private VocResponse response;

	/**
	 * Single temp file reused for every image: the camera writes here, gallery images are
	 * resampled into it, and it is both uploaded and decoded for the thumbnail.
	 */
	private String ImagePath;
	/**
	 * Gates onFling, so swipes page the smileys only while that panel is showing.
	 */
	boolean smileIsShow = false;
	boolean isAddTopic = false;

	// hidden variable
	private int mTid = 0;
	/**
	 * Sent with postThread and also passed to every uploadImg call.
	 */
	private int mFid = 0;
	private String mFidname;
	/**
	 * Empty means reply without a post id, and postComment then receives null instead.
	 */
	private String pid = "";
	/**
	 * URLs of uploaded images, in the order they were added; each becomes an [img] tag on submit.
	 */
	ArrayList<String> imgs;

	// UI reference

	Button btn_back;
	Button btn_submit;

	TextView toolbarTitle;

	EditText mTitle;
	EditText mText;
	/**
	 * The field that the keyboard hide and show calls target; it is updated by the focus
	 * listeners.
	 */
	EditText mFocus;

	ImageButton btn_camera;
	ImageButton btn_smile;
	ImageButton btn_keyboard;

	SmilesFlipperView mFV;
	LinearLayout imagelistview;
	LinearLayout bottomview;
	private GestureDetector gd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_postedit);
		// 1.启动Activity时，输入法默认就显示出来.
		// 2.输入法弹出时调整窗口大小.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// This second call replaces the mode set just above, so it sets both.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Get tid and fid from intent
		// tid is present for adding comment. fid is for adding new thread.
		if (getIntent().hasExtra("intent_extra_tid"))
			mTid = getIntent().getIntExtra("intent_extra_tid", 0);
		if (getIntent().hasExtra("intent_extra_fid"))
			mFid = getIntent().getIntExtra("intent_extra_fid", 0);
		if (getIntent().hasExtra("intent_extra_fidname"))
			mFidname = getIntent().getStringExtra("intent_extra_fidname");
		if (getIntent().hasExtra("intent_extra_pid"))
			pid = getIntent().getStringExtra("intent_extra_pid");
		// Only the exact value "isAddTopic" switches to new-thread mode; any other value keeps
		// reply mode.
		if (getIntent().hasExtra("intent_extra_type")
				&& getIntent().getStringExtra("intent_extra_type").equals(
						"isAddTopic"))
			isAddTopic = true;

		mainApp = (MainApplication) getApplication();
		mApi = mainApp.getApi();

		imgs = new ArrayList<String>();

		// 存放从相机返回的临时图片文件。
		this.ImagePath = mainApp.getDirectory() + "/voc_upload_tmp.jpg";
		// Must run after isAddTopic is known, because it picks the toolbar text and whether the
		// title field is shown.
		linkUiVar();

		// The title is hidden in reply mode, so the body is the initial keyboard target there.
		if (isAddTopic)
			mFocus = mTitle;
		else
			mFocus = mText;
		bindListener();
		ensureUi();
		ViewFlipperInit();
	}

	private void linkUiVar() {
		mFV = (SmilesFlipperView) findViewById(R.id.bottom_smiles_FlipperView);
		imagelistview = (LinearLayout) findViewById(R.id.bottom_imagelist_view);
		bottomview = (LinearLayout) findViewById(R.id.bottom_view);

		toolbarTitle = (TextView) findViewById(R.id.topic_text_Title);
		if (isAddTopic) {
			toolbarTitle.setText("发帖@" + mFidname);
		} else {
			toolbarTitle.setText("回复帖子");
		}

		mTitle = (EditText) findViewById(R.id.topic_content_title);
		if (isAddTopic)
			mTitle.setVisibility(View.VISIBLE);
		else
			mTitle.setVisibility(View.GONE);

		mText = (EditText) findViewById(R.id.topic_content_text);

		btn_camera = (ImageButton) findViewById(R.id.btns_banner_camera);
		btn_smile = (ImageButton) findViewById(R.id.btns_banner_smile);
		btn_keyboard = (ImageButton) findViewById(R.id.btns_banner_keyboard);

		btn_submit = (Button) findViewById(R.id.toolbar_submit);
		btn_back = (Button) findViewById(R.id.toolbar_back);
	}

	private void bindListener() {

		mTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bottomview.setVisibility(View.GONE);
			}
		});
		// Records the focused field for later keyboard calls and closes the bottom panel so it
		// does not compete with the keyboard.
		mTitle.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					mFocus = (EditText) v;
					bottomview.setVisibility(View.GONE);
				}
			}
		});

		mText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bottomview.setVisibility(View.GONE);
			}
		});
		mText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {
					mFocus = (EditText) v;
					bottomview.setVisibility(View.GONE);
				}
			}
		});

		btn_camera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showCamera();
			}
		});

		btn_smile.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// 表情布局
				showSmile();
			}
		});

		btn_keyboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showKeyboard();
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 最后输入内容，主要复盖标题和正文，保存在preference
				saveCurrent();
				finish();
			}
		});
		// The title is read in both modes but only checked in new-thread mode, where it is
		// visible.
		btn_submit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String title = mTitle.getText().toString();
				String content = mText.getText().toString();
				// Text that is blank after trim() is refused; the title only for a new topic.
				if (isAddTopic && TextUtils.isEmpty(title.trim())) {
					NotificationsUtil.ToastMessage(getBaseContext(), "请输入标题");
				} else if (TextUtils.isEmpty(content.trim())) {
					NotificationsUtil.ToastMessage(getBaseContext(), "请输入正文");
				} else {
					new MyAsyncTask(0).execute();
				}
			}
		});
	}

	/**
	 * A saved empty value leaves the field as the layout set it.
	 */
	private void ensureUi() {
		if (!TextUtils.isEmpty(mainApp.getPreference("title"))) {
			mTitle.setText(mainApp.getPreference("title"));
		}
		if (!TextUtils.isEmpty(mainApp.getPreference("content"))) {
			mText.setText(mainApp.getPreference("content"));
		}
	}

	/**
	 * Both keys are shared by both modes, so a reply draft and a thread draft overwrite each
	 * other, and empty fields are saved too.
	 */
	private void saveCurrent() {
		mainApp.setPreference("title", mTitle.getText().toString());
		mainApp.setPreference("content", mText.getText().toString());
	}

	/**
	 * Saves the draft and then lets the default handling close the screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveCurrent();
		}
		return (super.onKeyDown(keyCode, event));
	}

	/**
	 * Clicking a smiley appends "{:4_" plus the view's integer tag plus ":}"; for example, tag 12
	 * gives "{:4_12:}". Touches on smiley items are passed to gd so that flings reach onFling.
	 */
	private void ViewFlipperInit() {

		mFV.setVisibility(View.VISIBLE);
		gd = new GestureDetector(this);

		mFV.setmItemOCL(new View.OnClickListener() {
			public void onClick(View v) {

				// Always appends to the end of the body text, even when the title field has focus.
				mText.setText(mText.getText() + "{:4_" + (Integer) v.getTag()
						+ ":}");
			}
		});
		mFV.setmItemOTL(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return gd.onTouchEvent(arg1);
			}
		});

		mFV.ViewFlipperInit(TopicPostEditActivity.this);
	}

	/**
	 * Request code 1: the camera writes the full image to ImagePath through EXTRA_OUTPUT, so
	 * onActivityResult reads the file rather than the returned intent.
	 */
	public void startCameraIntent() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri mImageCaptureUri = Uri.fromFile(new File(ImagePath));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Request code 2: any image picker. An exception, such as no activity to handle the intent, is
	 * ignored, and nothing happens.
	 */
	public void startGalleryIntent() {
		try {
			Intent intent;
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 2);
		} catch (Exception e) {
		}

	}

	private void startGallery() {
		startGalleryIntent();
	}

	private void openCamera() {
		startCameraIntent();
	}

	/**
	 * Menu index 0 opens the camera and index 1 opens the picker.
	 */
	private void AddPhotoDialog() {
		CharSequence[] menuCS = { "拍一张照片", "从本机上传" };
		UiUtil.buildListDialog(this, AddPhotoDialog, "添加图片", menuCS,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:// 打开相机
							openCamera();
							break;
						case 1:
							startGallery();
							break;
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String pathInput = "";

		switch (requestCode) {

		case 1:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// Source and target are the same path, so the camera file is resampled in
					// place before upload.
					ImageUtils.resampleImageAndSaveToNewLocation(ImagePath,
							ImagePath);
					uploadImg();
				} catch (Exception e) {
					e.printStackTrace();
					NotificationsUtil.ToastMessage(getBaseContext(), "无法读入图片");
				}

			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				try {
					// A file URI gives its path directly. A content URI is resolved to the DATA
					// column of the first row. Any other scheme leaves pathInput empty, which
					// leads to the error toast.
					Uri uri = data.getData();
					String urlScheme = uri.getScheme();
					if (urlScheme.equals("file")) {
						// Try opening it as file
						pathInput = uri.getPath();
					} else if (urlScheme.equals("content")) {
						// Try opening it as a cursor the normal way
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = getContentResolver().query(uri, proj, null, null,
								null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						pathInput = cursor.getString(column_index);
						cursor.close();
					}
					// Get file path of image
					if (!TextUtils.isEmpty(pathInput)) {
						// The resampled copy goes into ImagePath, so the upload and the thumbnail
						// use the temp file, not the picked original.
						ImageUtils.resampleImageAndSaveToNewLocation(pathInput,
								ImagePath);
						uploadImg();
					} else {
						NotificationsUtil
								.ToastMessage(getBaseContext(), "无法读入图片");
					}
				} catch (Exception e) {
					NotificationsUtil.ToastMessage(getBaseContext(), "无法读入图片");
				}

			}
			break;
		}
	}

	private void uploadImg() {
		new MyAsyncTask(1).execute();
	}

	/**
	 * If decoding returns null, the row keeps the default icon.
	 */
	private void updateImg(String url) {
		Bitmap bmp = BitmapFactory.decodeFile(ImagePath);
		Add_imagelistview(bmp, url);
	}

	/**
	 * Hides the keyboard, shows the image list instead of the smileys, and clears smileIsShow
	 * before offering the photo menu.
	 */
	private void showCamera() {
		// 收起键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFocus.getWindowToken(), 0);
		// 显示
		bottomview.setVisibility(View.VISIBLE);
		imagelistview.setVisibility(View.VISIBLE);
		mFV.setVisibility(View.GONE);
		smileIsShow = false;
		AddPhotoDialog();
	}

	private void showSmile() {

		// 收起键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFocus.getWindowToken(), 0);

		bottomview.setVisibility(View.VISIBLE);
		imagelistview.setVisibility(View.GONE);
		mFV.setVisibility(View.VISIBLE);
		smileIsShow = true;

	}

	/**
	 * Closing the panel and clearing smileIsShow stops flings from paging the hidden smileys.
	 */
	private void showKeyboard() {
		bottomview.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mFocus, 0);
		smileIsShow = false;
	}

	/**
	 * The row's tag holds the URL and the delete icon's tag holds the row, so the delete handler
	 * can find both. imgs.remove drops the first equal entry.
	 */
	private void Add_imagelistview(Bitmap bm, String imgName) {

		// At most 5 thumbnail rows. The upload has already finished; a refused url is not added to
		// imgs, so it is not posted.
		if (imagelistview.getChildCount() >= 5) {
			String title = "添加图片";
			String message = "sorry! 手机客户端一次最多支持5张图片，如需更多请访问 forum.example";

			AlertDialog.Builder builder = new AlertDialog.Builder(
					TopicPostEditActivity.this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			AlertDialog limit_dlg = builder.create();
			limit_dlg.show();
		} else {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View lRow = inflater.inflate(
					R.layout.list_item_imagelist, null);

			lRow.setTag(imgName);
			imgs.add(imgName);

			ImageView takeimg = (ImageView) lRow
					.findViewById(R.id.list_item_imagelist_img);
			takeimg.setImageResource(R.drawable.icon);
			if (bm != null) {
				takeimg.setImageBitmap(bm);
			}

			TextView title = (TextView) lRow
					.findViewById(R.id.list_item_imagelist_title);
			title.setText("图片己上传");
			ImageView delimg = (ImageView) lRow
					.findViewById(R.id.list_item_imagelist_delete);
			delimg.setTag(lRow);
			// 设置一个监听
			delimg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String url = ((View) v.getTag()).getTag().toString();
					imgs.remove(url);
					imagelistview.removeView((View) v.getTag());

				}
			});
			imagelistview.addView(lRow);
		}
	}

	/**
	 * Touches on the activity itself also go to the gesture detector, so flings outside the smiley
	 * items are seen.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	public boolean onDown(MotionEvent event) {
		return false;
	}

	/**
	 * A horizontal travel over 100 px pages the smileys. For example, a swipe from x=400 to x=250
	 * gives 150 and moves to the next page unless already on the last one. Returns true even at
	 * the first or last page, so the swipe is still consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flg = false;
		if (smileIsShow) {
			if (e1.getX() - e2.getX() > 100) {
				if (mFV.mDatePageIndex + 1 < mFV.mDatePageCount) {
					// 向右动画效果
					mFV.ShowNextPage();
				}
				flg = true;
			} else if (e1.getX() - e2.getX() < -100) {
				if (mFV.mDatePageIndex > 0) {
					// 向左动画效果
					mFV.ShowPreviousPage();
				}
				flg = true;
			}
		}
		return flg;
	}

	public void onLongPress(MotionEvent arg0) {

	}

	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	public void onShowPress(MotionEvent arg0) {

	}

	public boolean onSingleTapUp(MotionEvent arg0) {

		return false;
	}

	/**
	 * mAction 0 posts the text and mAction 1 uploads ImagePath; mReason keeps the exception for
	 * the failure toast.
	 */
	private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private Exception mReason;
		private int mAction;

		public MyAsyncTask(int action) {
			mAction = action;
		}

		@Override
		protected void onPreExecute() {
			// Submit stays disabled while either task runs, so a post cannot be sent twice.
			btn_submit.setEnabled(false);
			dialog = ProgressDialog.show(TopicPostEditActivity.this,
					getString(R.string.dialog_title),
					getString(R.string.dialog_message));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				switch (mAction) {
				case 0:// 发布
					String title = mTitle.getText().toString();
					String content = mText.getText().toString();

					// For example, body "hi" with URLs a and b becomes
					// "hi\r\n[img]a[/img]\r\n[img]b[/img]".
					int m = imgs.size();
					for (int i = 0; i < m; i++) {
						content = content + "\r\n[img]" + imgs.get(i)
								+ "[/img]";

					}
					// Get data from API
					if (isAddTopic) {
						response = mApi.postThread(mFid, title, content,
								TopicPostEditActivity.this);
					} else {
						// A non-empty pid is passed through, and an empty one is sent as null.
						if (!("".equals(pid))) {
							response = mApi.postComment(mTid, "", pid, content,
									TopicPostEditActivity.this);
						} else {
							response = mApi.postComment(mTid, "", null,
									content, TopicPostEditActivity.this);
						}
					}
					break;

				case 1:// uploadImg
					response = mApi.uploadImg(mFid, ImagePath,
							TopicPostEditActivity.this);
					// The returned data is the image url; Add_imagelistview adds it to imgs once the
					// five-image limit allows it.
					break;
				}

				// True whenever no exception was thrown; the response content is not checked here.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				mReason = e;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				switch (mAction) {
				// After a successful post the draft is cleared and reloadReply is set to "1" in
				// preferences before the screen closes.
				case 0:// 更新数据
					NotificationsUtil.ToastMessage(getBaseContext(), "发布成功");

					// 清空，下一次填表用
					mainApp.setPreference("title", "");
					mainApp.setPreference("content", "");
					mainApp.setPreference("reloadReply", "1");
					finish();

					break;
				case 1:// 上传图片后更新数据
					// The upload response data is treated as the image URL that is stored and
					// later posted.
					updateImg(response.getData());
					break;
				}
			} else {
				NotificationsUtil.ToastReasonForFailure(getBaseContext(),
						mReason);
			}
			// Re-enabling submit sits in the same try block, so if dismiss throws, the button
			// stays disabled.
			try {
				dialog.dismiss();
				btn_submit.setEnabled(true);
			} catch (Exception ee) { 
			}
		}
	}
}
