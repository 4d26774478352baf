/*
 * Replaces a single static framework check for API 34 and above with a pure function of the
 * intent, which never touches the Context.
 */
package com.oblarel.wed;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On SDK 35 LocalActivityManager.startActivity asks this authority about every intent, and the
 * real one needs a system context that Robolectric does not have. Only the sandbox's own action
 * counts as a sandbox intent.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// A null intent or any other action yields false, so every ordinary activity start takes
		// the normal route.
		return intent != null
				&& "android.app.sdksandbox.action.START_SANDBOXED_ACTIVITY".equals(intent.getAction());
	}
}
