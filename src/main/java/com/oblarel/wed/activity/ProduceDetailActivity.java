/*
 * Shows one product's detail page in a WebView loaded from a remote page keyed by the "id" intent
 * extra, with a top bar for back, a menu toggle, a favourite action and sharing. onCreate binds
 * the views through getset, resolves the user id and phone from SharedPreferences or the TopicCach
 * cache, marks the favourite state through initPagerChild, and starts readTask. readTask fills the
 * title, price and image fields either from a server JSON call (when the intent carries "notice")
 * or from the ProduceDetail cache, and only then wires the click listeners. Each page load starts
 * a Timer that posts MSG_PAGE_TIMEOUT to mHandler; that handler or onReceivedError swaps the
 * WebView for an error image, and tapping the image restarts the activity. Image taps inside the
 * page reach native code through a JavaScript prompt caught by MyChromeClient, and favourites are
 * stored as 13-value rows in the collectinfo SQLite table.
 */
package com.oblarel.wed.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.DataHelper;
import com.oblarel.wed.utility.HttpDataUtils;
import com.oblarel.wed.utility.NetUtil;
import com.oblarel.wed.utility.NewProducts;
import com.oblarel.wed.utility.News;
import com.oblarel.wed.utility.NewsProColInfoCach;
import com.oblarel.wed.utility.ProduceDetail;
import com.oblarel.wed.utility.TopicCach;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The PlatformActionListener callbacks at the end are empty; share results go to the
 * OneKeyShareCallback that showShare registers.
 */
public class ProduceDetailActivity extends BaseActivity implements PlatformActionListener {

	WebView webView;
	private ArrayList<View> arrayList;
	ArrayList<View> pageViews;
	ImageView iv_imageview;
	TextView iv_title;
	/**
	 * Seconds between autoShow steps, used as autoTime * 1000, so 5 gives a 5000 ms delay.
	 */
	int autoTime = 5;
	private int number = 10;
	TextView maintitle;
	News news = null;
	/**
	 * receiveDate holds TopicCach user entries; receiveDates is filled by readTask from the
	 * ProduceDetail cache on the non-"notice" path.
	 */
	List<Map<String, String>> receiveDate = new ArrayList<Map<String, String>>();
	List<Map<String, String>> receiveDates = new ArrayList<Map<String, String>>();
	/**
	 * Filled only on the "notice" path by getproduceJson, which returns null on any failure, so
	 * onPostExecute checks both null and empty before reading index 0.
	 */
	private List<NewProducts> mData = new ArrayList<NewProducts>();
	private SharedPreferences sharedPrefrences;
	String imagurl;
	String prices;
	String newprices;
	String titles;
	String contents;
	String SentCost;
	String SentTime;
	String userid;
	/**
	 * id starts as the intent extra and may be replaced by the cached entry's id in onPostExecute;
	 * info holds the page URL and is later rebuilt as the share URL.
	 */
	String id, info;
	String apps_id;
	/**
	 * Built as width + "&height=" + height and placed after "width=", so it forms two query
	 * parameters: 720 and 1280 give "width=720&height=1280".
	 */
	String resolution;
	/**
	 * Parity counter for the menu toggle: a tap on image_set makes it 1 (menu shown), the next
	 * makes it 2 (hidden); sharing also increments it while hiding the menu, so the next toggle
	 * shows the menu again.
	 */
	int pos;
	String telephone;
	Activity activity;
	private static final String FILENAME = "filename";
	WebSettings settings;
	/**
	 * Result of the latest favourite lookup in initPagerChild; onClick reads it to decide whether
	 * a new favourite row must be inserted.
	 */
	Cursor cursor = null;
	String block_name;
	NewProducts products = null;
	/**
	 * Set in onCreate when an infosorts entry has type UserManage; it shows the favourite entry
	 * and makes showShare append the key parameter.
	 */
	boolean flag = false;
	RelativeLayout relativelayout, linearlayout, linearlayoutshare,
			progress_zz, image, layout_top;
	ImageView image_set, imageviewsave, imageview;
	TextView save;
	int currentItem;
	int nums;
	String path;
	LinearLayout pricelinear;
	private FrameLayout frameLayout = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	ViewGroup indicator;
	private View myView = null;
	private WebChromeClient chromeClient = null;
	List<ImageView> logos;
	private Timer mTimer;
	String abstracts;
	/**
	 * Page-load timeout in milliseconds, so 20000 means a page still loading after 20 seconds is
	 * treated as failed.
	 */
	private long timeout = 20000;
	private final int MSG_PAGE_TIMEOUT = 1;

	/**
	 * Created on the thread that builds the activity, so the timeout posted from the Timer thread
	 * is handled where views may be touched.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAGE_TIMEOUT: {
				// getProgress runs 0 to 100, so anything below 100 at the timeout means the page
				// never finished loading and the error image replaces it.
				if (webView.getProgress() < 100) {
					imageview.setVisibility(View.VISIBLE);
					Load404Page();
					webView.destroy();
				} else {
					imageview.setVisibility(View.GONE);
				}
				break;
			}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_producedetail);
		ShareSDK.initSDK(this);
		// Passed to the server page and to getproduceJson's crawl URL, so the page can be laid out
		// for this screen size.
		resolution = getScreenWidth() + "&height=" + getScreenHeight();
		// Must run before the loop below and before initPagerChild, because both use views that
		// getset looks up.
		getset();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		progress_zz = (RelativeLayout) findViewById(R.id.progress);
		progress_zz.setVisibility(View.VISIBLE);
		apps_id = this.getResources().getString(R.string.appsid);
		id = this.getIntent().getStringExtra("id");
		getXmlInfo();
		// Any entry of type UserManage enables the favourite entry; with no match it keeps its
		// layout visibility and flag stays false.
		for (int i = 0; i < infosorts.size(); i++) {
			if (infosorts.get(i).getType().equalsIgnoreCase("UserManage")) {
				linearlayout.setVisibility(View.VISIBLE);
				flag = true;
			}

		}
		activity = this;
		sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// An empty preference falls back to the first TopicCach entry; a null or empty cache
		// leaves userid as the empty string.
		userid = sharedPrefrences.getString("userid", "");
		if (userid.equalsIgnoreCase("")) {
			receiveDate = TopicCach.getCache(null);
			if (receiveDate != null && receiveDate.size() != 0) {
				userid = receiveDate.get(0).get("userid");
			}
		}
		initPagerChild();
		// Click listeners are attached only in readTask.onPostExecute, so when there is no network
		// at start the top-bar buttons get no listener from this class.
		if (!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		} else {
			new readTask().execute(this);
		}

		path = "http://api.shop.example:8282/163/ProductsDetial.aspx?width="
				+ resolution + "&pid=" + id;

		webView.loadUrl(path);

		settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);

		webView.setWebViewClient(new WebViewClient() {

			// Returns true for every URL, so links never navigate inside the WebView; only mailto,
			// geo and tel links do anything, by handing them to the system viewer.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {

					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setJavaScriptEnabled(true);
				super.onPageStarted(view, url, favicon);

				// Without a network no timer is started and the timeout path never fires for this
				// load.
				if (NetUtil.isNetworkConnected(ProduceDetailActivity.this)) {

					// Cancels the timer of an earlier load so that only the newest page start can
					// trigger the timeout.
					if (mTimer != null) {
						mTimer.cancel();
					}
					mTimer = new Timer();
					TimerTask tt = new TimerTask() {

						public void run() {
							Message m = new Message();
							m.what = MSG_PAGE_TIMEOUT;
							mHandler.sendMessage(m);
							// The task cancels its own timer after posting, making each timer
							// one-shot.
							mTimer.cancel();
							mTimer.purge();
						}
					};


					mTimer.schedule(tt, timeout);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Stops the pending timeout so it cannot act again after the error image is
				// already shown.
				if (mTimer != null) {
					mTimer.cancel();
				}
				Load404Page();
				Toast.makeText(activity, "无法连接至服务器请检查网络 ！" + description,
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				view.getSettings().setJavaScriptEnabled(true);
				super.onPageFinished(view, url);

				// Runs after every finished load; any exception from hiding the spinner or
				// injecting the script is swallowed so page completion never crashes the activity.
				try {
					progress_zz.setVisibility(View.GONE);
					addImageClickListner();
				} catch (Exception e) {
				}

			}

		});

		// Appends a fixed marker to the default user agent, so every request from this WebView
		// carries it.
		String USER_AGENT_STRING = webView.getSettings().getUserAgentString()
				+ " Rong/2.0";
		webView.getSettings().setUserAgentString(USER_AGENT_STRING);

		// Restores the history saved in onSaveInstanceState; the loadUrl call above has already
		// started a fresh load.
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes a full-screen video; otherwise the page is blanked and the activity
		// finishes, and a "notice" launch first opens ZitianNewsActivity with the First and Second
		// extras.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (inCustomView()) {
				hideCustomView();
				return true;
			} else {
				if (getIntent().hasExtra("notice")) {
					Intent intent = new Intent();
					intent.putExtra("First", "First");
					intent.putExtra("Second", "0");
					intent.setClass(ProduceDetailActivity.this,
							ZitianNewsActivity.class);
					startActivity(intent);

					if (webView != null && webView.isShown()) {
						webView.loadUrl("about:blank");
					}
					finish();
					return false;
				} else {
					if (webView != null && webView.isShown()) {
						webView.loadUrl("about:blank");
					}
					finish();
					return false;
				}

			}
		}
		// Keys other than back are not consumed here.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer keeps a timeout message from reaching a WebView that is destroyed
		// below.
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (webView.isShown()) {
			webView.loadUrl("");
		}
		webView.destroy();
	}

	// Gives every img a click handler that hands all image titles and urls to the native side.
	private void addImageClickListner() {

		// For two images the script builds
		// "{root:[{title:'a',url:\"u1\"},{title:'b',url:\"u2\"}]}", with titles in single quotes
		// and URLs in double quotes, and sends it as the default value of a prompt whose message
		// "imagelistner" MyChromeClient.onJsPrompt matches.
		String myUrl = "javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "objs[i].onclick=function() { " + " "
				+ " var mydata=\"{root:[\";"
				+ "for(var j=0;j<objs.length;j++){"
				+ "if(j==objs.length-1){ "
				+ "mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"}\";"
				+ "}else{ "
				+ "mydata+=\"{title:'\"+objs[j].title+\"',url:\\\"\"+objs[j].src+\"\\\"},\";"
				+ "}" + "}" + "mydata+=\"]}\";"
				+ "        prompt(\"imagelistner\", mydata);" + "      } "
				+ " }" + "})()";
		webView.loadUrl(myUrl);

	}

	/**
	 * Shows the error image, whose click handler in onClick restarts this activity for the same
	 * product.
	 */
	private void Load404Page() {
		webView.setVisibility(View.GONE);
		progress_zz.setVisibility(View.GONE);
		imageview.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in onCreate so the WebView's history survives recreation.
		webView.saveState(outState);
	}

	public void addJavaScriptMap(Object obj, String objName) {
		webView.addJavascriptInterface(obj, objName);
	}

	public boolean inCustomView() {
		// True only between onShowCustomView attaching a full-screen view and onHideCustomView
		// removing it.
		return (myView != null);
	}

	public void hideCustomView() {
		chromeClient.onHideCustomView();
	}

	/**
	 * Called from readTask on a background thread. Reads only the first row of the "Table" array,
	 * also stores it in the products field, returns an empty list when "Table" is absent, and
	 * returns null when the fetch returns null or any exception occurs.
	 */
	private List<NewProducts> getproduceJson(String id) {

		List<NewProducts> productses = new ArrayList<NewProducts>();

		try {
			String ipaddress = "http://api.shop.example:8181/Default.aspx?type=ProductsDetial&pid="
					+ id;
			String jsonData = HttpDataUtils.getJsonData(ipaddress);
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.has("Table")) {
					JSONArray arrJson = new JSONArray(jsonObject.getString(
							"Table").toString());

					JSONObject json_data = (JSONObject) arrJson.get(0);

					products = new NewProducts();

					products.setId(json_data.getInt("id"));
					products.setTitle(json_data.getString("title"));
					// Uses the same page URL pattern as path in onCreate, so info matches the
					// loaded page.
					products.setCrawl_url("http://api.shop.example:8282/163/ProductsDetial.aspx?width="
							+ resolution + "&pid=" + json_data.getString("id"));

					products.setAbtract(json_data.getString("abstract"));
					if (json_data.getString("imageurl") != null) {
						products.setImageurl(json_data
								.getString("imageurl"));
					}
					products.setPrice(json_data.getString("price"));
					products.setDiscount_price(json_data
							.getString("discount_price"));
					products.setContents(json_data.getString("contents"));
					products.setBlock_name(json_data
							.getString("block_name"));
					productses.add(products);

				}
			} else {
				productses = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			productses = null;
		}
		return productses;
	}

	/**
	 * Decides the favourite label from the phone number (preferences first, then the first
	 * TopicCach entry) and a collectinfo lookup by the cached item's id and that phone; with a
	 * phone but no NewsProColInfoCach entry, the label and cursor keep their previous state.
	 */
	public void initPagerChild() {

		// onPostExecute refills this cache with the current product on the server path, so index 0
		// is the item being viewed there.
		List<Map<String, String>> receiveDate = NewsProColInfoCach
				.getCache(null);
		telephone = getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString("telephone", "");
		if (telephone == null || telephone.equalsIgnoreCase("")) {
			List<Map<String, String>> telDate = TopicCach.getCache(null);
			if (telDate != null && telDate.size() > 0) {
				if (telDate.get(0).get("telephone") == null
						|| telDate.get(0).get("telephone")
								.equalsIgnoreCase("")) {
					save.setText("收藏");
				} else {
					telephone = telDate.get(0).get("telephone");
				}
			}

		}
		if (telephone != null && !telephone.equalsIgnoreCase("")) {
			if (receiveDate != null && receiveDate.size() > 0) {
				String id = receiveDate.get(0).get("id");

				DataHelper dbHelper = new DataHelper(this);
				// Both values are bound as query arguments, so a row exists only when this item
				// was saved under this phone number.
				String mysql = "select * from  collectinfo where server_id=?"
						+ "  and phone_number=?";
				cursor = dbHelper.getNewsInfo(mysql, new String[] { id,
						telephone });
				if (cursor == null || cursor.getCount() <= 0) {
					save.setText("收藏");
				} else {
					save.setText("已收藏");
					save.setTextColor(this.getResources().getColor(
							R.color.gray));
					imageviewsave.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.fxz_san));
				}
			}

		} else {
			save.setText("收藏");
		}

	}

	/**
	 * Looks up the views used by the rest of the class and shows the top bar; it must run right
	 * after setContentView.
	 */
	public void getset() {
		relativelayout = (RelativeLayout) this
				.findViewById(R.id.relativelayout);
		linearlayout = (RelativeLayout) this.findViewById(R.id.linearlayout);
		linearlayoutshare = (RelativeLayout) this
				.findViewById(R.id.linearlayoutshare);
		image = (RelativeLayout) this.findViewById(R.id.image);
		image_set = (ImageView) this.findViewById(R.id.image_set);
		imageviewsave = (ImageView) this.findViewById(R.id.imageviewsave);
		imageview = (ImageView) this.findViewById(R.id.imageView);
		frameLayout = (FrameLayout) this.findViewById(R.id.framelayout);
		layout_top = (RelativeLayout) this.findViewById(R.id.layout_top);
		layout_top.setVisibility(View.VISIBLE);
		save = (TextView) this.findViewById(R.id.save);

		maintitle = (TextView) this.findViewById(R.id.maintitle);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Mirrors the back-key handling in onKeyDown, without a return value.
		case R.id.image:

			if (inCustomView()) {
				hideCustomView();
			} else {
				if (getIntent().hasExtra("notice")) {
					Intent intent = new Intent();
					intent.putExtra("First", "First");
					intent.putExtra("Second", "0");
					intent.setClass(ProduceDetailActivity.this,
							ZitianNewsActivity.class);
					startActivity(intent);

					if (webView != null && webView.isShown()) {
						webView.loadUrl("about:blank");
					}
					finish();
				} else {
					if (webView != null && webView.isShown()) {
						webView.loadUrl("about:blank");
					}
					finish();
				}
			}

			break;

		case R.id.image_set:
			// Starting from 0, odd counts show the menu and even counts hide it.
			pos++;
			if (pos % 2 == 0) {
				relativelayout.setVisibility(View.GONE);
			} else {
				relativelayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.linearlayout:
			// Refreshes cursor first so a favourite saved since the last check is not inserted
			// twice.
			initPagerChild();
			if (cursor == null || cursor.getCount() <= 0) {
				// Thirteen slots matching the thirteen columns of the insert in addSqliteNewInfo,
				// in the same order.
				String[] newsInfo = new String[13];
				List<Map<String, String>> receiveDate = NewsProColInfoCach
						.getCache(null);
				telephone = getSharedPreferences(FILENAME, Context.MODE_PRIVATE).getString(
						"telephone", "");
				// With no stored phone the user is sent to the login screen, either because the
				// TopicCach phone is empty or because TopicCach itself is empty.
				if (telephone == null || telephone.equalsIgnoreCase("")) {
					List<Map<String, String>> telDate = TopicCach.getCache(null);
					if (telDate != null && telDate.size() > 0) {
						if (telDate.get(0).get("telephone") == null
								|| telDate.get(0).get("telephone")
										.equalsIgnoreCase("")) {
							Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent();
							intent.putExtra("First", "login");
							intent.putExtra("detail", "detail");
							intent.setClass(ProduceDetailActivity.this,
									ZitianNewsActivity.class);
							startActivity(intent);
						} else {
							telephone = telDate.get(0).get("telephone");
							// The news and product rows differ only in prices (zero for news), the
							// flag column ("true" versus "false") and ultype ("1" versus "0").
							if (receiveDate.get(0).get("mykind")
									.equalsIgnoreCase("news")) {
								newsInfo[0] = receiveDate.get(0).get("id");
								newsInfo[1] = telephone;
								newsInfo[2] = receiveDate.get(0).get("title");
								newsInfo[3] = receiveDate.get(0).get(
										"conabstract");
								newsInfo[4] = "0";
								newsInfo[5] = receiveDate.get(0).get("imagelurl");
								newsInfo[6] = receiveDate.get(0).get("info");
								newsInfo[7] = "0";
								newsInfo[8] = "0";
								newsInfo[9] = "0";
								newsInfo[10] = "true";
								newsInfo[11] = receiveDate.get(0).get("content");
								newsInfo[12] = "1";

							} else {
								newsInfo[0] = receiveDate.get(0).get("id");
								newsInfo[1] = telephone;
								newsInfo[2] = receiveDate.get(0).get("title");
								newsInfo[3] = receiveDate.get(0).get(
										"conabstract");
								newsInfo[4] = "0";
								newsInfo[5] = receiveDate.get(0).get("imagelurl");
								newsInfo[6] = receiveDate.get(0).get("info");
								newsInfo[7] = "0";
								newsInfo[8] = receiveDate.get(0).get("price");
								newsInfo[9] = receiveDate.get(0).get("disprice");
								newsInfo[10] = "false";
								newsInfo[11] = receiveDate.get(0).get("content");
								newsInfo[12] = "0";
							}

							addSqliteNewInfo(newsInfo);
							save.setText("已收藏");
							save.setTextColor(this.getResources().getColor(
									R.color.gray));
							imageviewsave.setBackgroundDrawable(this
									.getResources().getDrawable(
											R.drawable.fxz_san));
						}
					} else {
						Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("First", "login");
						intent.putExtra("detail", "detail");
						intent.setClass(ProduceDetailActivity.this,
								ZitianNewsActivity.class);
						startActivity(intent);
					}

				} else {
					// Same row layout as the branch above, used when the phone came from the
					// preferences.
					if (receiveDate.get(0).get("mykind")
							.equalsIgnoreCase("news")) {
						newsInfo[0] = receiveDate.get(0).get("id");
						newsInfo[1] = telephone;
						newsInfo[2] = receiveDate.get(0).get("title");
						newsInfo[3] = receiveDate.get(0).get("conabstract");
						newsInfo[4] = "0";
						newsInfo[5] = receiveDate.get(0).get("imagelurl");
						newsInfo[6] = receiveDate.get(0).get("info");
						newsInfo[7] = "0";
						newsInfo[8] = "0";
						newsInfo[9] = "0";
						newsInfo[10] = "true";
						newsInfo[11] = receiveDate.get(0).get("content");
						newsInfo[12] = "1";

					} else {
						newsInfo[0] = receiveDate.get(0).get("id");
						newsInfo[1] = telephone;
						newsInfo[2] = receiveDate.get(0).get("title");
						newsInfo[3] = receiveDate.get(0).get("conabstract");
						newsInfo[4] = "0";
						newsInfo[5] = receiveDate.get(0).get("imagelurl");
						newsInfo[6] = receiveDate.get(0).get("info");
						newsInfo[7] = "0";
						newsInfo[8] = receiveDate.get(0).get("price");
						newsInfo[9] = receiveDate.get(0).get("disprice");
						newsInfo[10] = "false";
						newsInfo[11] = receiveDate.get(0).get("content");
						newsInfo[12] = "0";
					}

					addSqliteNewInfo(newsInfo);
					save.setText("已收藏");
					save.setTextColor(this.getResources().getColor(
							R.color.gray));
					imageviewsave.setBackgroundDrawable(this.getResources()
							.getDrawable(R.drawable.fxz_san));

				}

			}
			// The menu is closed after the favourite action whatever its outcome.
			if (relativelayout.isShown()) {
				relativelayout.setVisibility(View.GONE);
			}
			break;
		case R.id.imageView:
			// Restarts this activity with the same id, keeping the "notice" extra so the retry
			// takes the same data path, and finishes the current instance.
			Intent intent = new Intent();
			if (this.getIntent().hasExtra("notice")) {
				intent.putExtra("notice", "notice");
			}
			intent.putExtra("id", id);
			intent.setClass(ProduceDetailActivity.this,
					ProduceDetailActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.linearlayoutshare:
			// Keeps the menu toggle's parity in step, since the menu is hidden here without a tap
			// on image_set.
			pos++;
			showShare(false, null);
			relativelayout.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * Hex MD5 of the string's bytes in the platform default charset; "%032x" keeps leading zeros,
	 * so a digest starting with byte 0x0a yields "0a..." and always 32 characters; returns null if
	 * MD5 is unavailable.
	 */
	private static String Encode(String str) {
		MessageDigest md;
		String dstr = null;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			dstr = String.format("%032x", new BigInteger(1, md.digest()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return dstr;
	}


	/**
	 * Receives the image list string from onJsPrompt and passes it unchanged to
	 * ShowWebImageActivity under the "image" extra.
	 */
	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img) {
			System.out.println(img);
			Intent intent = new Intent();
			intent.putExtra("image", img);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
			System.out.println(img);
		}

	}

	private void showShare(boolean silent, String platform) {
		// Rebuilt on every share, so a phone number saved after login is picked up by the next
		// share.
		info = "http://site.shop.example/ProductView.aspx?appid="
				+ this.getResources().getString(R.string.appsid) + "&pid="
				+ id;
		// When flag is set and a phone is known, the key is MD5(appsid + phone); without a phone
		// the link is shared without it and a toast is shown.
		if (flag) {
			if (telephone != null && !telephone.equalsIgnoreCase("")) {
				info += "&key="
						+ Encode(this.getResources().getString(R.string.appsid)
								+ telephone);
			} else {
				Toast.makeText(this, "在未登录时分享无积分", Toast.LENGTH_LONG).show();
			}
		}
		OnekeyShare oks = new OnekeyShare();

		oks.setNotification(R.drawable.ic_launcher, getString(R.string.appname));
		oks.setAddress("12345678901");
		// titles and imagurl are set by readTask.onPostExecute, so they are null if sharing
		// happens before that has run.
		oks.setTitle(titles);
		// Every shared link gets "&type=1" added after the optional key.
		oks.setTitleUrl(info + "&type=1");
		oks.setText(titles + "-" + getString(R.string.appname) + info
				+ "&type=1");
		oks.setImageUrl(imagurl);
		oks.setUrl(info + "&type=1");
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.appname));
		oks.setSiteUrl("http://www.shop.example");
		oks.setVenueName("shop.example");
		oks.setVenueDescription("www.shop.example");

		oks.setSilent(silent);
		// A null platform leaves the choice to the share dialog; silent is passed through
		// unchanged.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setCallback(new OneKeyShareCallback());
		oks.show(this);
	}

	/**
	 * Carries the same share fields as showShare as intent extras, naming the callback by class
	 * rather than passing an instance.
	 */
	private Intent getShareIntent(boolean silent, String platform) {
		Intent i = new Intent();

		i.putExtra("notif_icon", R.drawable.share_icon);
		i.putExtra("notif_title", getString(R.string.appname));
		i.putExtra("title", titles);
		i.putExtra("titleUrl", info + "&type=1");
		i.putExtra("text", titles + "-" + getString(R.string.appname) + info
				+ "&type=1");
		i.putExtra("imageUrl", imagurl);
		i.putExtra("url", info + "&type=1");
		i.putExtra("comment", getString(R.string.share));
		i.putExtra("site", getString(R.string.appname));
		i.putExtra("siteUrl", "http://www.shop.example");

		if (platform != null) {
			i.putExtra("platform", platform);
		}
		i.putExtra("silent", silent);
		i.putExtra("callback", OneKeyShareCallback.class.getName());
		return i;
	}

	/**
	 * Fetches one page of items for a block, adding an URL-encoded "st" time filter when given.
	 * Only when flag is true is each row turned into a News holding just its imageurl; otherwise
	 * it returns an empty list, and it returns null when the fetch returns null or throws.
	 */
	private List<News> getJson(String apps_id, int page, int number,
			String blocks_id, String nowDateTime, boolean flag) {

		List<News> newses = new ArrayList<News>();

		try {
			String ipaddress = "http://api.shop.example:8181/Default.aspx?type=new&apps_id="
					+ apps_id + "&blocks_id=" + blocks_id + "&page=" + page;
			if (nowDateTime != null) {
				ipaddress += "&st=" + URLEncoder.encode(nowDateTime);
			}
			String jsonData = HttpDataUtils.getJsonData(ipaddress
					+ "&pagesize=" + number);
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.has("Table")) {
					JSONArray arrJson = new JSONArray(jsonObject.getString(
							"Table").toString());
					if (flag) {
						for (int i = 0; i < arrJson.length(); i++) {
							JSONObject json_data = (JSONObject) arrJson.get(i);
							news = new News();
							if (json_data.getString("imageurl") != null) {
								news.setImageurl(json_data
										.getString("imageurl"));
							}
							newses.add(news);
						}
					}
				}
			} else {
				newses = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			newses = null;
		}
		return newses;
	}

	/**
	 * doInBackground only reads the network or a cache and touches no views; onPostExecute then
	 * copies the results into fields and views on the UI thread.
	 */
	public class readTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			if (ProduceDetailActivity.this.getIntent().hasExtra("notice")) {
				id = ProduceDetailActivity.this.getIntent()
						.getStringExtra("id");
				mData = getproduceJson(id);
			} else {
				receiveDates = ProduceDetail.getCache(null);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Server data wins over the cache; when both are empty the fields stay null and the
			// default title is shown.
			if (mData != null && mData.size() != 0) {
				titles = mData.get(0).getTitle();
				newprices = mData.get(0).getDiscount_price();
				prices = mData.get(0).getPrice();
				imagurl = mData.get(0).getImageurl();
				contents = mData.get(0).getContents();
				abstracts = mData.get(0).getAbtract();
				info = mData.get(0).getCrawl_url();
				block_name = mData.get(0).getBlock_name();
				// Clearing before setting leaves exactly one entry, so initPagerChild and the
				// favourite handler read this product at index 0; the "imagelurl" and "disprice"
				// keys must match the reads there.
				NewsProColInfoCach.clearAll();
				HashMap<String, String> cacheMap = new HashMap<String, String>();
				cacheMap.put("id", id);
				cacheMap.put("info", info);
				cacheMap.put("title", titles);
				cacheMap.put("discuss", "0");
				cacheMap.put("conabstract", abstracts);
				cacheMap.put("mykind", "produce");
				cacheMap.put("disprice", newprices);
				cacheMap.put("price", prices);
				cacheMap.put("imagelurl", imagurl);
				cacheMap.put("content", contents);
				NewsProColInfoCach.setCache(cacheMap);
			} else if (receiveDates != null && receiveDates.size() != 0) {
				// The ProduceDetail cache uses the key names "imagurl" and "newprice", which
				// differ from those written to NewsProColInfoCach above.
				imagurl = receiveDates.get(0).get("imagurl");
				prices = receiveDates.get(0).get("price");
				newprices = receiveDates.get(0).get("newprice");
				titles = receiveDates.get(0).get("title");
				contents = receiveDates.get(0).get("content");
				abstracts = receiveDates.get(0).get("conabstract");
				info = receiveDates.get(0).get("info");
				id = receiveDates.get(0).get("id");
				block_name = receiveDates.get(0).get("block_name");
			}
			if (titles != null && !titles.equalsIgnoreCase("")) {
				maintitle.setText(titles);

			} else {
				maintitle.setText("产品详情");
			}

			// Listeners are attached only once data loading has finished, so taps cannot reach
			// onClick before the share and favourite fields are filled.
			image.setOnClickListener(ProduceDetailActivity.this);
			imageview.setOnClickListener(ProduceDetailActivity.this);
			image_set.setOnClickListener(ProduceDetailActivity.this);
			linearlayoutshare.setOnClickListener(ProduceDetailActivity.this);
			linearlayout.setOnClickListener(ProduceDetailActivity.this);

		}
	}

	/**
	 * Pages are pre-built views; instantiateItem returns the view itself as the key, so
	 * isViewFromObject can compare by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return views != null ? views.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * Records the selected page and redraws the indicator dots.
	 */
	public void setposition(int position) {
		nums = position;
		refreshShow();
	}

	private void refreshShow() {
		// Only the dot at index nums gets the selected drawable: with four dots and nums 2, the
		// third is selected and the rest are not.
		for (int i = 0; i < logos.size(); i++) {
			ImageView img = logos.get(i);
			if (nums == i) {
				img.setImageResource(R.drawable.sy_hdxyi);
			} else {
				img.setImageResource(R.drawable.sy_hdxer);
			}
		}
	}

	public Runnable autoShow = new Runnable() {
		@Override
		public void run() {
			// Moves back and forth: with imgNews.length 3 and currentItem starting at 0, the items
			// shown are 1, 2, 3, 2, 1, 0, 1, and so on.
			if (currentItem == imgNews.length) {
				isBack = true;
			} else if (currentItem == 0) {
				isBack = false;
			}
			if (isBack) {
				currentItem--;
			} else {
				currentItem++;
			}
			viewPager.setCurrentItem(currentItem);
			// Reposts itself, so the slideshow keeps running until the callback is removed from
			// viewPager.
			viewPager.postDelayed(this, autoTime * 1000);
		}
	};
	ViewPager viewPager;
	boolean isBack;
	String[] imgNews;

	public class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The top bar and page are hidden before the check, and when a full-screen view is
			// already showing the new one is refused at once through its callback.
			layout_top.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}
			frameLayout.addView(view);
			myView = view;
			myCallBack = callback;

			frameLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {

			if (myView == null) {
				return;
			}
			myView.setVisibility(View.GONE);
			frameLayout.removeView(myView);
			myView = null;

			frameLayout.setVisibility(View.GONE);
			myCallBack.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
			layout_top.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cmsg) {


			// Sends page console output to the debug log with its source and line.
			Log.d("ZR",
					cmsg.message() + " at " + cmsg.sourceId() + ":"
							+ cmsg.lineNumber());
			return super.onConsoleMessage(cmsg);
		}

		private View xprogressvideo;

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once and reused for every later video load.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater
						.from(ProduceDetailActivity.this);
				xprogressvideo = inflater.inflate(
						R.layout.video_loading_progress, null);

			}
			return xprogressvideo;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// Copies each page title into the activity title.
			ProduceDetailActivity.this.setTitle(title);

		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			// Only the image-list prompt is handled here; confirm() completes it without a dialog,
			// and every other prompt gets the default handling.
			if ("imagelistner".equals(message)) {
				new JavascriptInterface(ProduceDetailActivity.this)
						.openImage(defaultValue);
				result.confirm();
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	public void addSqliteNewInfo(String[] info) {
		try {
			DataHelper dbHelper = new DataHelper(this);
			// The values bind to the thirteen columns in array order, so callers must fill
			// newsInfo in exactly this layout.
			dbHelper.saveNewsInfo(
					"insert into  collectinfo(server_id,phone_number,title,con_abstract,clicknumber,imageurl,crawl_url,kindid,price,discount_price,flag,contents,ultype) values (?,?,?,?,?,?,?,?,?,?,?,?,?)",
					info);
			// The success toast appears only when the insert did not throw; on an exception only
			// the stack trace is printed.
			Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			dbHelper.close();
		} catch (Exception ex) {
			ex.printStackTrace();

		}

	}

	/**
	 * Empty share callbacks; results of showShare are handled by OneKeyShareCallback.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {

	}
}
