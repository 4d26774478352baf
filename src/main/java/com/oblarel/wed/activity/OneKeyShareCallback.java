/*
 * Only logs each share outcome under the tag "share", passing the throwable on failure; the user
 * sees nothing from here, and the action code and result map are ignored.
 */
package com.oblarel.wed.activity;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Receives the result of a share started with OnekeyShare.
 */
public class OneKeyShareCallback implements PlatformActionListener {

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Log.i("share", "share done");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Log.e("share", "share failed", t);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.i("share", "share cancelled");
	}
}
