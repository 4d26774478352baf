/*
 * Builds the detail screen from intent extras, then loads the page in a JavaScript-enabled
 * WebView. Its client toggles a progress overlay and, on error, swaps in a tap-to-reload picture.
 * The collect state depends on call order: telephone must be read before isCollected, which checks
 * the first row of NewsProColInfoCach against the collectinfo table through DataHelper. A menu
 * toggled by image_set offers collect, which may send the user to the login page first, and share
 * through OnekeyShare. Back, by key or button, goes through goBack.
 */
package com.oblarel.wed.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.DataHelper;
import com.oblarel.wed.utility.NewsProColInfoCach;
import com.oblarel.wed.utility.TopicCach;

import java.util.List;
import java.util.Map;

/**
 * The news detail: the item's page (extra "info") under its title (extra "title", else "name"),
 * with collect and share in the drop-down menu. The item to collect is the one the caller put in
 * NewsProColInfoCach.
 */
public class WebActivity extends BaseActivity {
	/**
	 * The same preferences file name that the exchange screen reads the login from.
	 */
	private static final String FILENAME = "filename";
	WebView webView;
	TextView maintitle, save;
	RelativeLayout relativelayout, linearlayout, linearlayoutshare, progress_zz, image;
	ImageView image_set, imageviewsave, imageview;
	String info, titles, imagelurl, telephone;
	/**
	 * Counts taps on image_set; odd counts show the menu.
	 */
	int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_producedetail);
		// The share SDK is set up here, before showShare can build an OnekeyShare.
		ShareSDK.initSDK(this);
		maintitle = (TextView) findViewById(R.id.maintitle);
		save = (TextView) findViewById(R.id.save);
		relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
		linearlayout = (RelativeLayout) findViewById(R.id.linearlayout);
		linearlayoutshare = (RelativeLayout) findViewById(R.id.linearlayoutshare);
		progress_zz = (RelativeLayout) findViewById(R.id.progress);
		image = (RelativeLayout) findViewById(R.id.image);
		image_set = (ImageView) findViewById(R.id.image_set);
		imageviewsave = (ImageView) findViewById(R.id.imageviewsave);
		imageview = (ImageView) findViewById(R.id.imageView);
		webView = (WebView) findViewById(R.id.webview);

		info = getIntent().getStringExtra("info");
		imagelurl = getIntent().getStringExtra("imagelurl");
		titles = getIntent().getStringExtra("title");
		if (titles == null || titles.equalsIgnoreCase("")) {
			titles = getIntent().getStringExtra("name");
		}
		maintitle.setText(titles);
		// Collecting needs the user centre, so it is offered only when a row leads to it.
		getXmlInfo();
		for (int i = 0; i < infosorts.size(); i++) {
			if (infosorts.get(i).getType().equalsIgnoreCase("UserManage")) {
				linearlayout.setVisibility(View.VISIBLE);
			}
		}
		// Must come before isCollected, which reads this field.
		telephone = getTelephone();
		if (isCollected()) {
			showCollected();
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progress_zz.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress_zz.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// On a load error the page is hidden and imageview is shown in its place; tapping
				// it reloads.
				webView.setVisibility(View.GONE);
				progress_zz.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
			}
		});
		webView.loadUrl(info);

		image.setOnClickListener(this);
		image_set.setOnClickListener(this);
		imageview.setOnClickListener(this);
		linearlayout.setOnClickListener(this);
		linearlayoutshare.setOnClickListener(this);
	}

	/** The logged-in telephone: prefs first, then TopicCach; "" when nobody is logged in. */
	private String getTelephone() {
		// getTelephone never returns null: prefs default to "", and the cache value is taken only
		// when it is non-null.
		String phone = getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString("telephone", "");
		if (phone.equalsIgnoreCase("")) {
			List<Map<String, String>> telDate = TopicCach.getCache(null);
			if (telDate != null && telDate.size() > 0 && telDate.get(0).get("telephone") != null) {
				phone = telDate.get(0).get("telephone");
			}
		}
		return phone;
	}

	private boolean isCollected() {
		List<Map<String, String>> receiveDate = NewsProColInfoCach.getCache(null);
		// Not logged in, or no item in the cache, means not collected, and the database is not
		// opened.
		if (telephone.equalsIgnoreCase("") || receiveDate.size() == 0) {
			return false;
		}
		DataHelper dbHelper = new DataHelper(this);
		Cursor cursor = dbHelper.getNewsInfo(
				"select * from  collectinfo where server_id=?  and phone_number=?",
				new String[] { receiveDate.get(0).get("id"), telephone });
		// Any row for this server id and phone counts as collected.
		boolean collected = cursor.getCount() > 0;
		cursor.close();
		dbHelper.close();
		return collected;
	}

	private void showCollected() {
		save.setText("已收藏");
		save.setTextColor(getResources().getColor(R.color.gray));
		imageviewsave.setBackgroundDrawable(getResources().getDrawable(R.drawable.fxz_san));
	}

	private void collect() {
		// Read again because the login page may have been opened from here since onCreate.
		telephone = getTelephone();
		if (telephone.equalsIgnoreCase("")) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.putExtra("First", "login");
			intent.putExtra("detail", "detail");
			intent.setClass(this, ZitianNewsActivity.class);
			startActivity(intent);
			return;
		}
		// Guards against a second row for the same item and phone.
		if (isCollected()) {
			Toast.makeText(this, "已收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> receiveDate = NewsProColInfoCach.getCache(null).get(0);
		// The thirteen values follow the column order of the insert below. They come from the
		// cached item's id, title, conabstract, imagelurl, info and content plus the phone, with
		// fixed values in the remaining columns.
		String[] newsInfo = new String[] { receiveDate.get("id"), telephone,
				receiveDate.get("title"), receiveDate.get("conabstract"), "0",
				receiveDate.get("imagelurl"), receiveDate.get("info"), "0", "0", "0", "true",
				receiveDate.get("content"), "1" };
		DataHelper dbHelper = new DataHelper(this);
		dbHelper.saveNewsInfo(
				"insert into  collectinfo(server_id,phone_number,title,con_abstract,clicknumber,imageurl,crawl_url,kindid,price,discount_price,flag,contents,ultype) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
				newsInfo);
		dbHelper.close();
		Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
		// The collect button switches to its greyed, already-collected look.
		showCollected();
	}

	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.appname));
		oks.setTitle(titles);
		oks.setTitleUrl(info);
		// The share text joins the title, a dash, the app name and the page url, with no space
		// before the url.
		oks.setText(titles + "-" + getString(R.string.appname) + info);
		oks.setImageUrl(imagelurl);
		oks.setUrl(info);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.appname));
		oks.setCallback(new OneKeyShareCallback());
		oks.show(this);
	}

	/** Back to the page the detail came from, or with "notice" to the shell's first page. */
	private void goBack() {
		if (getIntent().hasExtra("notice")) {
			Intent intent = new Intent();
			intent.putExtra("First", "First");
			intent.putExtra("Second", "0");
			intent.setClass(this, ZitianNewsActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			goBack();
			break;
		case R.id.image_set:
			pos++;
			// Example: the first tap makes pos 1 and shows the menu, and a second makes it 2 and
			// hides it.
			relativelayout.setVisibility(pos % 2 == 0 ? View.GONE : View.VISIBLE);
			break;
		case R.id.imageView:
			imageview.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			// Brings the WebView back and reloads the page that failed.
			webView.reload();
			break;
		case R.id.linearlayout:
			collect();
			// The menu closes after collect or share.
			relativelayout.setVisibility(View.GONE);
			break;
		case R.id.linearlayoutshare:
			showShare();
			relativelayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so the notice case in goBack also applies to the hardware key.
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
