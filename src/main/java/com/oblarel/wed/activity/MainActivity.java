/*
 * Stores the package name in a static field, then starts ZitianNewsActivity with extra "First" and
 * finishes at once.
 */
package com.oblarel.wed.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: it opens the shell on its first page.
 */
public class MainActivity extends Activity {
	public static String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getPackageName();
		Intent intent = new Intent(this, ZitianNewsActivity.class);
		intent.putExtra("First", "First");
		startActivity(intent);
		// Finishing keeps back from returning to this empty launcher.
		finish();
	}
}
