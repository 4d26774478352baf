// Stand-in for ShareSDK's entry point: there is no sharing service here, so
// initSDK only keeps the application context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context ctx) {
		context = ctx == null ? null : ctx.getApplicationContext();
	}
}
