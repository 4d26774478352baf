/*
 * Shows the web page named by the intent extra "weburl" in a WebView, under a top bar with back,
 * reload, share and a jump to ZitianNewsActivity. onCreate finds the views, sets up the WebView
 * and installs a chrome client and a view client. The view client keeps links on the starting host
 * inside the WebView and sends other hosts and mailto, geo and tel links to an outside activity.
 * After each page finishes, getTitleListner runs a script that reports document.title back through
 * the JavascriptInterface registered as "imagelistner", and showShare later uses that title.
 */
package com.oblarel.wed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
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

import java.util.Timer;

/**
 * 
 * @description 关于
 * 
 */
public class NewAboutActivity extends BaseActivity {
	
	
	/**
	 * Static, so it is shared by every instance and the static load() method; each onCreate
	 * replaces it with the newest activity's WebView.
	 */
	static WebView webView;
	WebSettings settings;
	Intent myintent;
	String id;
	/**
	 * Built in onCreate as width, then "&height=", then height; for a 720 by 1280 screen it reads
	 * "720&height=1280".
	 */
	String resolution;
	
	RelativeLayout layout_top;
	ImageView image;
	TextView iv_title;

	ImageView share_app;
	ImageView iv_titles;
	ImageView imageView;
	ImageView imageview;
	LinearLayout progress_zz;
	LinearLayout progressimage;
	
	/**
	 * Set from the intent in onCreate and reused by load() to reload the same page.
	 */
	static String path;

	private Timer mTimer;
	/**
	 * Given in milliseconds, so 20000 is 20 seconds.
	 */
	private long timeout = 20000; // 网页加载超时的时间设置
	private final int MSG_PAGE_TIMEOUT = 1;

	/**
	 * On MSG_PAGE_TIMEOUT, a page at 100 percent progress only hides imageView; otherwise the
	 * error view is shown through Load404Page and the WebView is destroyed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGE_TIMEOUT:
				if (webView != null && webView.getProgress() >= 100) {
				    imageView.setVisibility(View.GONE);
				}else {
					
					imageView.setVisibility(View.VISIBLE);
					Load404Page();
					webView.destroy();
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Gates same-host loads in shouldOverrideUrlLoading; the reload button sets it false and
	 * onPageFinished sets it back to true.
	 */
	boolean flag = true;
	/**
	 * Filled by getTitleContent from page script and used as the share title; stays empty until
	 * the first page finishes.
	 */
	String myPageTitle = "";
	   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newabout);
		ShareSDK.initSDK(this);
		
		webView = (WebView) findViewById(R.id.webView);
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
		image.setOnClickListener(this);
		progress_zz.setVisibility(View.VISIBLE);
		progressimage.setVisibility(View.GONE);
		
			iv_title.setVisibility(View.GONE);
			iv_titles.setVisibility(View.VISIBLE);
			share_app.setVisibility(View.VISIBLE);
		
		path = myintent.getStringExtra("weburl");
		// The host is taken once, from the starting url, and every later link is compared against
		// it.
		final String host = Uri.parse(path).getHost();
		
		webView.loadUrl(path);
		
		settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// The name "imagelistner" must match window.imagelistner in the scripts built by
		// getTitleListner and addImageClickListner.
		webView.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");

		// 使能javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 启用数据库
		webView.getSettings().setDatabaseEnabled(true);
		// 设置数据库路径
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		// The same private "database" directory holds both the web database and the geolocation
		// database.
		webView.getSettings().setDatabasePath(dir);
		// 启用地理定位
		webView.getSettings().setGeolocationEnabled(true);
		// 设置定位的数据库路径
		webView.getSettings().setGeolocationDatabasePath(dir);

		// 开启DomStorage缓存
		webView.getSettings().setDomStorageEnabled(true);
		// 允许加载网络图片
		webView.getSettings().setBlockNetworkImage(false);
		// 允许加载网络资源
		webView.getSettings().setBlockNetworkLoads(false);
		final Activity activity = this;
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				activity.setProgress(progress * 1000);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Hands the prompt to askGeolocation before the default handling runs.
				askGeolocation(origin, callback);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A failed load only shows a short toast with the error description; the page
				// views are left as they are.
				Toast.makeText(activity, "无法连接至服务器请检查网络 ！ "+ description, Toast.LENGTH_SHORT).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Shows the progress view before the link is checked; onPageFinished hides it
				// again.
				progress_zz.setVisibility(View.VISIBLE);
				imageview.setVisibility(View.GONE);
				// 别的站点的链接交给浏览器，不在带 imagelistner 的页面里打开
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")
						|| !host.equalsIgnoreCase(Uri.parse(url).getHost())) {
					// For example, if the start url is on host A, a link to host B or a tel: link
					// opens through ACTION_VIEW, while a link on host A loads in place.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
				} else if (flag) {
					// When flag is false, a same-host link is dropped.
					view.loadUrl(url);
				} 
				
				// Always returning true means the WebView never navigates by itself; every allowed
				// navigation goes through view.loadUrl above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progress_zz.setVisibility(View.GONE);
				imageview.setVisibility(View.VISIBLE);
				flag = true;
				// Runs after every finished page, so myPageTitle follows the latest page.
				getTitleListner();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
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
	
	/**
	 * Bridge that page script reaches as window.imagelistner; its methods are called only from the
	 * injected scripts.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		/**
		 * Receives the image list string built by addImageClickListner and passes it to
		 * ShowWebImageActivity under the extra "image".
		 */
		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}
		
		/**
		 * Stores the title in the outer activity's myPageTitle, where showShare reads it.
		 */
		public void getTitleContent(String title){
			myPageTitle = title;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// Steps back through WebView history first and finishes only when there is none, the
			// same as onKeyDown.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.imageView:
			progress_zz.setVisibility(View.VISIBLE);
			imageview.setVisibility(View.GONE);
			// Link clicks during the reload are ignored until onPageFinished sets flag back to
			// true.
			flag = false;
			webView.reload();
			break;

		case R.id.share_app:
			showShare(false, null);
			break;
		case R.id.imageview:
			Intent intent = new Intent();
			intent.putExtra("First", "onepages");
			// Forwards the incoming "name" extra and ZitianNewsActivity.positions; finish()
			// removes this screen from the back stack.
			intent.putExtra("name", getIntent().getStringExtra("name"));
			intent.putExtra("onepageid", id);
			intent.putExtra("Second", ZitianNewsActivity.positions);
			intent.setClass(this, ZitianNewsActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back get the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
		return false;
	}

	private void getTitleListner(){
		// The script reads document.title, puts a fixed placeholder text in its place when it is
		// empty, and sends the result to getTitleContent.
		String getTieleUrl = "javascript:(function(){"
				+ "pageTitle = document.title; " 
                + "if(pageTitle==\"\") {pageTitle=\"页面标题为空\"; } "                                
                + "window.imagelistner.getTitleContent(pageTitle);"
                +"    } )()"; 
		webView.loadUrl(getTieleUrl.toString()); 
	}
	
	
	/**
	 * Builds a OnekeyShare whose link is a download address ending in the appsid string resource,
	 * titled with the current page title.
	 */
	private void showShare(boolean silent, String platform) {

		String info = "http://www.vendor.example/DownLoad.aspx?id="
				+ getResources().getString(R.string.appsid);

		OnekeyShare oks = new OnekeyShare();
		// 通知栏标题，注意：该接口仅在Android平台有效
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.appname));
		// address字段在短信分享中使用
		oks.setAddress("12345678901");
		// title标题，微信、QQ和QQ空间等使用

		oks.setTitle(myPageTitle);

		oks.setTitleUrl(info);
		// With the title "News" and the app name "App", the text is "News-App" followed directly
		// by the link, with no space between them.
		oks.setText(myPageTitle + "-" + getString(R.string.appname) + info);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(info);
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment(getString(R.string.share));
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.appname));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.vendor.example");
		oks.setVenueName("vendor.example");
		oks.setVenueDescription("www.vendor.example");
		oks.setSilent(silent);
		// A null platform leaves the platform unset, so the share menu lists every platform.
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setCallback(new OneKeyShareCallback());

		// 显示快捷分享菜单
		oks.show(this);
	}

	/**
	 * Needs an earlier onCreate, which sets both static webView and path.
	 */
	public static void load() {
		webView.loadUrl(path);
	}

	@Override
	public int getScreenWidth() {
		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		// Width in pixels of the default display; resolution pairs it with getScreenHeight.
		int screenWidth = display.getWidth();
		return screenWidth;
	}

	/**
	 * Attaches an onclick handler to every img. A click builds a list of all images, with commas
	 * between entries and none after the last; two images give
	 * "{root:[{title:'a',url:\"u1\"},{title:'b',url:\"u2\"}]}". openImage is called only when the
	 * image's parent is not an anchor, so an image inside a link follows the link instead.
	 */
	private void addImageClickListner() {
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是发送数据
		// 本地对象（就是之前定义的接口）
		String myUrl = "javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "objs[i].onclick=function() " + "{  " + "var mydata=\"{root:[\";" +
						"for(var j=0;j<objs.length;j++){"+
						"if(j==objs.length-1){ " +
						"mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"}\";" +
						"}else{ " +
						"mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"},\";" +
						"}" +
						"}"+
						"mydata+=\"]}\"; "+
				 "if(this.parentElement.tagName!='A')  "
				+ "  window.imagelistner.openImage(mydata);  " + "    }  " + "}" + "})()";
		webView.loadUrl(myUrl.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	 
	/**
	 * Hides the WebView and progressimage and shows imageView in their place.
	 */
	private void Load404Page(){
		 webView.setVisibility(View.GONE);
		 progressimage.setVisibility(View.GONE);
		 imageView.setVisibility(View.VISIBLE);
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Keeps progressimage hidden when the activity returns to the screen.
		progressimage.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
