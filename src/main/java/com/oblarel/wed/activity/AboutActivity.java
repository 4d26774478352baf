/*
 * Shows a web page in a WebView in one of two modes, picked by whether the launching intent
 * carries "weburl". Without it, onCreate builds a one-page address from the app id, block id and
 * screen size, and opens http links in NewAboutActivity. It also starts a 20-second timer for each
 * page, which posts to mHandler to swap in the error image if loading stalls. With "weburl",
 * onResume loads that address with zoom, storage and geolocation, and keeps same-host links
 * inside. Both modes share the static webView and path, the flag gate, and JavascriptInterface,
 * which is registered as "imagelistner" for the scripts injected after each load.
 */
package com.oblarel.wed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.exception.CrashApplication;
import com.oblarel.wed.utility.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AboutActivity extends BaseActivity {
	String id;
	/**
	 * Static so that the static load() can reach it; onResume reassigns it from the layout.
	 */
	static WebView webView;
	WebSettings settings;
	LinearLayout progress_zz;
	LinearLayout progressimage;
	ImageView imageview;
	ImageView imageView, iv_titles;
	RelativeLayout layout_top;
	TextView iv_title;
	ImageView image, share_app;
	String resolution;
	/**
	 * Address of the page being shown: built in onCreate or taken from "weburl" in onResume, and
	 * reloaded by load().
	 */
	static String path;
	Intent myintent;
	private Timer mTimer;
	/**
	 * Milliseconds a page may take after onPageStarted before MSG_PAGE_TIMEOUT is posted.
	 */
	private long timeout = 20 * 1000;
	private final int MSG_PAGE_TIMEOUT = 1;

	/**
	 * Runs on the thread that created the activity, so the Timer thread hands the timeout here
	 * instead of touching views itself.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGE_TIMEOUT:
				// A page that reached 100% in time keeps the WebView; otherwise the error image
				// replaces it and the WebView is destroyed.
				if (null != webView && webView.getProgress() >= 100) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					Load404Page();
					webView.destroy();
				}

				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		ShareSDK.initSDK(this);
		webView = (WebView) findViewById(R.id.webView);
		// Yields the query tail after "&width=": a 720 by 1280 pixel screen gives
		// "720&height=1280", so path ends "&width=720&height=1280".
		resolution = String.valueOf(getScreenWidth()) + "&height="
				+ String.valueOf(getScreenHeight());
		myintent = getIntent();
		progress_zz = (LinearLayout) findViewById(R.id.progress);
		progressimage = (LinearLayout) findViewById(R.id.progressimage);
		imageview = (ImageView) findViewById(R.id.imageView);
		imageView = (ImageView) findViewById(R.id.imageview);
		iv_titles = (ImageView) findViewById(R.id.iv_titles);
		layout_top = (RelativeLayout) findViewById(R.id.layout_top);
		image = (ImageView) findViewById(R.id.image);
		iv_title = (TextView) findViewById(R.id.iv_title);
		share_app = (ImageView) findViewById(R.id.share_app);
		iv_title.setText(myintent.getStringExtra("name"));
		image.setOnClickListener(this);
		// Only the page built from the app id is set up here; the "weburl" mode is configured in
		// onResume.
		if (!myintent.hasExtra("weburl")) {
			progressimage.setVisibility(View.VISIBLE);
			layout_top.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.VISIBLE);
			iv_titles.setVisibility(View.GONE);
			progress_zz.setVisibility(View.GONE);
			imageview.setVisibility(View.GONE);
			share_app.setVisibility(View.GONE);
			// Kept so that the error image click can pass it to ZitianNewsActivity as "onepageid".
			id = News_Blocks_id;
			path = "http://api3.appmaker.example:8282/163/OnePages.aspx?apps_id="
					+ getResources().getString(R.string.appsid)
					+ "&blocks_id="+News_Blocks_id+"&width="+resolution;
			
			webView.loadUrl(path);
			settings = webView.getSettings();
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			settings.setJavaScriptEnabled(true);
			// The injected scripts in addImageClickListner and getTitleListner call this object as
			// window.imagelistner.
			webView.addJavascriptInterface(new JavascriptInterface(this),
					"imagelistner");
			webView.getSettings().setJavaScriptEnabled(true);
			final Activity activity = this;

			webView.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// Scales WebView's 0–100 progress by 1000, so 45 becomes 45000.
					activity.setProgress(progress * 1000);
				}
			});
			// Every override returns true, so the WebView never follows a clicked link itself.
			// Mail, map and phone links go to the system, http(s) links open NewAboutActivity with
			// the URL as "weburl" while flag is true, and any other scheme is dropped.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					if (url.startsWith("mailto:") || url.startsWith("geo:")
							|| url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);

					} else {
						if (url.contains("http://") || url.contains("https://")) {
							if (flag) {

								Intent intent = new Intent();
								intent.putExtra("weburl", url);
								intent.setClass(AboutActivity.this,
										NewAboutActivity.class);
								startActivity(intent);
							}
						}
					}
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Cancelling first keeps the pending timeout from running Load404Page again
					// and destroying the WebView.
					if (mTimer != null) {
						mTimer.cancel();
					}
					Load404Page();
					Toast.makeText(activity,
							"无法连接至服务器请检查网络 ！ " + description,
							Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					progressimage.setVisibility(View.GONE);
					// Injected after every finished page because the click handlers live in that
					// page's DOM and are lost on the next load.
					addImageClickListner();

				}

				@Override
				public void onPageStarted(WebView view, String url,
						android.graphics.Bitmap favicon) {
					progressimage.setVisibility(View.VISIBLE);
					view.getSettings().setJavaScriptEnabled(true);
					super.onPageStarted(view, url, favicon);
					// With no network, no timeout is armed and only onReceivedError can show the
					// error view.
					if (NetUtil.isNetworkConnected(AboutActivity.this)) {
						// 设置定时器计数
						if (mTimer != null) {
							mTimer.cancel();
						}
						mTimer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = MSG_PAGE_TIMEOUT;
								mHandler.sendMessage(msg);
								// One-shot: the timer stops after its single message.
								mTimer.cancel();
								mTimer.purge();
							}
						};

						mTimer.schedule(task, timeout);
					}
				}
			});
			imageView.setOnClickListener(this);
			imageview.setVisibility(View.GONE);
		}
	}

	/**
	 * The ids cross the field names: field imageView is R.id.imageview (the error image) and field
	 * imageview is R.id.imageView (the reload control).
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// Error image: returns to ZitianNewsActivity on the one-page entry, passing the title,
		// block id and current position, then closes this screen.
		case R.id.imageview:
			Intent intent = new Intent();
			intent.putExtra("First", "onepages");
			intent.putExtra("name", getIntent().getStringExtra("name"));
			intent.putExtra("onepageid", id);
			intent.putExtra("Second", ZitianNewsActivity.positions);
			intent.setClass(this, ZitianNewsActivity.class);
			startActivity(intent);
			finish();
			break;
		// Back control: what happens depends on the WebView's current address; a missing WebView
		// or null address does nothing.
		case R.id.image:
			if (null != webView) {
				String url = webView.getUrl();
				if (url != null) {
					// An address ending in "api" goes back to path with history cleared, so a
					// later back press cannot return into the old pages.
					if (url.endsWith("api")) {
						webView.clearHistory();
						load();
					} else if (url.contains("appid")
							&& url.contains("site.appmaker.example/plugins")) {
						// At position "0" the whole app is exited and its process killed; from any
						// other position, position is reset to "0" and ZitianNewsActivity is
						// reopened with the "First" extras.
						if (ZitianNewsActivity.position
								.equalsIgnoreCase("0")) {
							finish();
							CrashApplication.getInstance().AppExit();
							android.os.Process.killProcess(android.os.Process.myPid());
						} else {
							ZitianNewsActivity.position = "0";
							Intent intents = new Intent();
							intents.putExtra("First", "First");
							intents.putExtra("Second", "0");
							intents.setClass(this,
									ZitianNewsActivity.class);
							startActivity(intents);
							finish();
						}

					} else {
						// Other pages step back through WebView history first and leave only when
						// none is left, under the same exit-or-return rule.
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							if (ZitianNewsActivity.position
									.equalsIgnoreCase("0")) {
								finish();
								CrashApplication.getInstance().AppExit();
								android.os.Process.killProcess(android.os.Process.myPid());
							} else {
								ZitianNewsActivity.position = "0";
								Intent intents = new Intent();
								intents.putExtra("First", "First");
								intents.putExtra("Second", "0");
								intents.setClass(this,
										ZitianNewsActivity.class);
								startActivity(intents);
								finish();
							}
						}

					}
				}
			}
			break;
		// Reload control: flag false makes shouldOverrideUrlLoading ignore links until the
		// "weburl" mode's onPageFinished sets it back to true.
		case R.id.imageView:
			progress_zz.setVisibility(View.VISIBLE);
			imageview.setVisibility(View.GONE);
			flag = false;
			webView.reload();

			break;

		case R.id.share_app:
			showShare(false, null);
			break;
		default:
			break;
		}

	}
	private void getTitleListner(){
		// Reads document.title in the page, substitutes a fixed placeholder when it is empty, and
		// hands the result to getTitleContent, which stores it in myPageTitle.
		String getTieleUrl = "javascript:(function(){pageTitle = document.title; if(pageTitle==\"\") {pageTitle=\"页面标题为空\"; } window.imagelistner.getTitleContent(pageTitle);    } )()";
		webView.loadUrl(getTieleUrl.toString());
	}
	/**
	 * Empty until a "weburl" page finishes and reports its title; showShare uses whatever is
	 * stored at click time.
	 */
	private String myPageTitle="";
	private void showShare(boolean silent, String platform) {
		// The shared link is this app id's download page, not the page being viewed; only the
		// title comes from the page.
		String info = "http://www.appmaker.example/DownLoad.aspx?id="
				+ getResources().getString(R.string.appsid);
		OnekeyShare oks = new OnekeyShare();

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.appname));
		oks.setAddress("12345678901");
		oks.setTitle(myPageTitle);
		oks.setTitleUrl(info);
		// A title "News" gives "News-" + app name + link, with no separator before the link.
		oks.setText(myPageTitle+"-" + getString(R.string.appname) + info);
		oks.setUrl(info);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.appname));
		oks.setSiteUrl("http://www.appmaker.example");

		oks.setVenueName("appmaker.example");
		oks.setVenueDescription("www.appmaker.example");

		oks.setSilent(silent);

		// With null the share sheet lets the user pick; a name here targets that one platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setCallback(new OneKeyShareCallback());
		oks.show(this);
	}

	/**
	 * Relies on webView and path already having been set by onCreate or onResume.
	 */
	public static void load() {
		webView.loadUrl(path);
	}

	public int getScreenWidth() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Width in pixels of the default display, used only for the resolution query.
		int screenWidth = display.getWidth();
		return screenWidth;
	}

	/**
	 * Its methods run when the injected page scripts call window.imagelistner.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context content) {
			this.context = content;
		}

		/**
		 * Receives the string built by addImageClickListner and passes it unchanged to
		 * ShowWebImageActivity as "image".
		 */
		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}
		public void getTitleContent(String title){
			myPageTitle=title;
		}
	}

	/**
	 * 为页面中的图片注入点击事件，点击时将全部图片信息传给 openImage
	 */
	private void addImageClickListner() {
		// Each click rebuilds a list of every image on the page: two images give
		// {root:[{title:'a',url:"u1"},{title:'b',url:"u2"}]}. Images whose parent is an A tag are
		// not handed over, so their link click proceeds.
		String myUrl = "javascript:(function(){var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++)  {objs[i].onclick=function() {  var mydata=\"{root:[\";for(var j=0;j<objs.length;j++){if(j==objs.length-1){ mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"}\";}else{ mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"},\";}}mydata+=\"]}\"; if(this.parentElement.tagName!='A')    window.imagelistner.openImage(mydata);      }  }})()";
		webView.loadUrl(myUrl.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout so no message reaches mHandler after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	/**
	 * Only swaps visibility; cancelling the timer and stopping the load are left to the callers.
	 */
	private void Load404Page() {
		webView.setVisibility(View.GONE);
		progressimage.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Hides a loading indicator that can remain if the activity was left during a load.
		progressimage.setVisibility(View.GONE);
	}

	/**
	 * Gate for following links: cleared by the reload control and set again in the "weburl" mode's
	 * onPageFinished.
	 */
	boolean flag = true;

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped while ZitianNewsActivity.isResume is true; otherwise the "weburl" page is loaded
		// again and its clients rebuilt on every resume.
		if(!ZitianNewsActivity.isResume){
			webView = (WebView) findViewById(R.id.webView);
			imageView = (ImageView) findViewById(R.id.imageview);
			imageView.setVisibility(View.GONE);
			myintent = getIntent();
			share_app = (ImageView) findViewById(R.id.share_app);
			iv_title.setText(myintent.getStringExtra("name"));
			imageview.setVisibility(View.GONE);
			if (myintent.hasExtra("weburl")) {
				layout_top.setVisibility(View.VISIBLE);
				progress_zz.setVisibility(View.VISIBLE);
				progressimage.setVisibility(View.GONE);
				iv_title.setVisibility(View.GONE);
				iv_titles.setVisibility(View.VISIBLE);
				share_app.setVisibility(View.VISIBLE);
				path = myintent.getStringExtra("weburl");
				// Host of the starting address; links to any other host leave for the system
				// viewer.
				final String host = Uri.parse(path).getHost();
				
				webView.loadUrl(path);
				settings = webView.getSettings();
				settings.setUseWideViewPort(true);
				settings.setLoadWithOverviewMode(true);
				settings.setSupportZoom(true); // 设置可以支持缩放
				settings.setBuiltInZoomControls(true); // 设置出现缩放工具
				
				webView.addJavascriptInterface(
						new JavascriptInterface(AboutActivity.this),
						"imagelistner");
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setDatabaseEnabled(true);
				// App-private directory named "database", used for both the web database and the
				// geolocation database.
				String dir = getApplicationContext().getDir(
						"database", Context.MODE_PRIVATE).getPath();
				webView.getSettings().setDatabasePath(
						dir);
				webView.getSettings().setGeolocationEnabled(true);
				webView.getSettings().setGeolocationDatabasePath(dir);
				webView.getSettings().setDomStorageEnabled(true);
				
				webView.getSettings().setBlockNetworkImage(false);       //加载网络图片
				webView.getSettings().setBlockNetworkLoads(false);
				final Activity activity = this;
				webView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view,
							int progress) {
						activity.setProgress(progress * 1000);
					}
					
					@Override  
		             public void onGeolocationPermissionsShowPrompt(String origin,  
		                     GeolocationPermissions.Callback callback) {  
		                 // askGeolocation receives the origin and callback before the default
		                 // handling runs.
		                 askGeolocation(origin, callback);  
		                 super.onGeolocationPermissionsShowPrompt(origin, callback);  
		             }
				});
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view,
							int errorCode,String description, String failingUrl) {
							// Only a toast here; this mode arms no timeout and shows no error
							// image.
							Toast.makeText(activity,"无法连接至服务器请检查网络 ！ " + description,Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,String url) {
						progress_zz.setVisibility(View.VISIBLE);
						imageview.setVisibility(View.GONE);
						// 别的站点的链接交给浏览器，不在带 imagelistner 的页面里打开
						if (url.startsWith("mailto:") || url.startsWith("geo:")
								|| url.startsWith("tel:")
								|| !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							startActivity(intent);
							
						} else {
							if (flag) {
								// Same-host links load in place only while flag is true; during a
								// reload they are swallowed.
								view.loadUrl(url);
							}

						}
						return true;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						progress_zz.setVisibility(View.GONE);
						imageview.setVisibility(View.VISIBLE);
						flag = true;
						// Asks the page for its title after each load so sharing uses the current
						// page's title.
						getTitleListner();
					}

					@Override
					public void onPageStarted(WebView view,String url, android.graphics.Bitmap favicon) {
						
						progress_zz.setVisibility(View.VISIBLE);
						imageview.setVisibility(View.GONE);
						view.getSettings().setJavaScriptEnabled(true);
						super.onPageStarted(view, url, favicon);

					}
				});
				imageview.setOnClickListener(this);
				imageView.setVisibility(View.GONE);
				share_app.setOnClickListener(this);
			}
		}
	}
}
