package kr.or.peltalia.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;

/**
 * Base of the web screen: holds the page's file chooser callbacks and answers request 707.
 */
public abstract class AbstractCommonActivity extends Activity {
	public static final int REQUEST_FILE_CHOOSER = 707;

	public Context context;
	public ValueCallback<Uri> mUploadMessage;
	public ValueCallback<Uri[]> mFilePathCallback;
	public Uri mCameraPhotoUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	/**
	 * 707: the chosen file, or the camera's photo when none was picked, goes to the page; null on
	 * cancel. The callback is cleared.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode != REQUEST_FILE_CHOOSER)
			return;

		Uri result = null;
		if (resultCode == RESULT_OK)
			result = data != null && data.getData() != null ? data.getData() : mCameraPhotoUri;

		if (mFilePathCallback != null) {
			mFilePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
			mFilePathCallback = null;
		} else if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
		mCameraPhotoUri = null;
	}
}
