/*
 * User centre screen. It shows the nickname and head picture saved at login and links to profile
 * editing and the favourites list. onResume reads the preferences again every time, so a change
 * made elsewhere shows when the user comes back. Logout empties both in-memory caches and the four
 * saved keys, then opens the shell's login page and closes this screen.
 */
package com.oblarel.wed.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblarel.wed.activity.BaseActivity;
import com.oblarel.wed.activity.CircularImage;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.ansyimage.ImageLoader;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.CollectCach;
import com.oblarel.wed.utility.TopicCach;

/**
 * 会员中心，嵌在主框架中，主框架的标题栏隐藏，用本页自己的标题栏。
 */
public class PersonCenterActivity extends BaseActivity {
	/**
	 * Must match the name LoginActivity uses, since the keys read and removed here are the ones
	 * login writes.
	 */
	private static final String FILENAME = "filename";// 本地的保留文件名称
	CircularImage iv_head;// 头像
	TextView tv_name;// 昵称
	TextView tv_update;// 修改资料
	TextView tv_collect;// 我的收藏
	TextView tv_logout;// 退出登录
	ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_center);
		// Used only for head pictures whose path starts with http.
		mImageLoader = new ImageLoader(this);
		iv_head = (CircularImage) findViewById(R.id.person_head);
		tv_name = (TextView) findViewById(R.id.person_name);
		tv_update = (TextView) findViewById(R.id.person_update);
		tv_collect = (TextView) findViewById(R.id.person_collect);
		tv_logout = (TextView) findViewById(R.id.person_logout);

		tv_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonCenterActivity.this, Update_InfoActivity.class);
				startActivity(intent);
			}
		});

		tv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PersonCenterActivity.this, UserCenterCollectListActivity.class);
				startActivity(intent);
			}
		});

		tv_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the caches and the saved preferences are cleared, so neither memory nor
				// disk keeps the old user.
				CollectCach.clearAll();
				TopicCach.clearAll();
				SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefrences.edit();
				editor.remove("userid");
				editor.remove("telephone");
				editor.remove("name");
				editor.remove("mypicPath");
				editor.commit();
				Intent intent = new Intent();
				intent.putExtra("First", "login");
				intent.setClass(PersonCenterActivity.this, ZitianNewsActivity.class);
				startActivity(intent);
				// Finishing removes this screen, so pressing back cannot return to a page for a
				// user who is logged out.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read here rather than in onCreate, so a nickname or picture changed in the edit screen
		// appears on return.
		SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String name = sharedPrefrences.getString("name", "");
		if (name != null && !name.equalsIgnoreCase("")) {
			tv_name.setText(name);
		} else {
			// With no nickname saved, the phone from the launch intent is used, then the saved
			// phone; if both are missing, the name shows blank.
			String telephone = getIntent().getStringExtra("telephone");
			if (telephone == null || telephone.equalsIgnoreCase("")) {
				telephone = sharedPrefrences.getString("telephone", "");
			}
			tv_name.setText(telephone);
		}
		String mypicPath = sharedPrefrences.getString("mypicPath", "");
		// The path decides where the picture comes from: one starting with http loads through
		// ImageLoader, any other non-empty value is decoded as a local file, and an empty value
		// shows the default picture.
		if (mypicPath != null && mypicPath.startsWith("http")) {
			mImageLoader.DisplayImage(mypicPath, iv_head, false);
		} else if (mypicPath != null && !mypicPath.equalsIgnoreCase("")) {
			iv_head.setImageBitmap(BitmapFactory.decodeFile(mypicPath));
		} else {
			iv_head.setImageResource(R.drawable.touxiang);
		}
	}
}
