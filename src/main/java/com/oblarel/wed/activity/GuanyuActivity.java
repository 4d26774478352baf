/*
 * Shows the about screen, choosing between two layouts depending on whether R.string.banquaninfo
 * contains a fixed marker. Only the second layout shows the installed versionName, and on both
 * layouts tapping the title image closes the screen.
 */
package com.oblarel.wed.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.wed.appbywta.R;

public class GuanyuActivity extends Activity {
	TextView info_version;
	ImageView iv_title;
	String banquaninfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		banquaninfo=this.getResources().getString(R.string.banquaninfo);
		if (banquaninfo.contains("(9V.COM)")) {
			setContentView(R.layout.layout_guanyu);
			iv_title = (ImageView) findViewById(R.id.iv_title);
			iv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GuanyuActivity.this.finish();
				}
			});

		} else {
			setContentView(R.layout.guanyu);
			info_version = (TextView) findViewById(R.id.info_version);
			iv_title = (ImageView) findViewById(R.id.iv_title);

			// Reads the app's own package info. If this fails, the stack trace is printed and the
			// version view keeps its layout text.
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				String version = info.versionName;
				info_version.setText(version);
			} catch (Exception e) {
				e.printStackTrace();
			}
			iv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GuanyuActivity.this.finish();
				}
			});

		}
	}

}
