/*
 * Robolectric tests for the pages the shell embeds when a nav row is tapped: the one-page and
 * web-url rows, the news detail, the picture viewer and sharing. Each test starts the stub
 * backend, launches the shell, finds a nav cell by its label and idles. It then drives the page's
 * WebView through the shadow's WebViewClient, WebChromeClient or JavaScript bridge. Started
 * intents are always read from the shell's shadow, turned into activities and checked. The news
 * tests wait for the list to load, click the first news and work on the WebActivity that follows.
 */
package com.oblarel.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.app.AlertDialog;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.usercenter.LoginActivity;
import com.oblarel.wed.utility.DataHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/** The one-page rows, the news detail, the picture viewer and sharing. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * A link on the one-page of the app's own site, used to reach NewAboutActivity.
	 */
	private static final String LINK = "http://www.appmaker.example/about/team.html";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Backend backend;
	private ZitianNewsActivity shell;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend(folder.getRoot());
		shell = AppTestSupport.launch();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Taps the nav cell showing the row's name and returns the page the shell embeds. */
	private Activity tapRow(String name) {
		// The nav pager holds one ViewGroup of cells per page; each cell has a tv label and a
		// clickable relative area.
		MyViewPager pager = (MyViewPager) shell.findViewById(R.id.slideMenu);
		for (int page = 0; page < pager.getChildCount(); page++) {
			ViewGroup cells = (ViewGroup) pager.getChildAt(page);
			for (int i = 0; i < cells.getChildCount(); i++) {
				TextView tv = (TextView) cells.getChildAt(i).findViewById(R.id.tv);
				if (name.equals(tv.getText().toString())) {
					cells.getChildAt(i).findViewById(R.id.relative).performClick();
					AppTestSupport.idle();
					return AppTestSupport.current(shell);
				}
			}
		}
		// Fails the test when no cell carries the name, instead of returning null.
		throw new AssertionError("no nav cell " + name);
	}

	private static WebView web(Activity activity, int id) {
		return (WebView) activity.findViewById(id);
	}

	private static WebViewClient client(WebView webView) {
		return shadowOf(webView).getWebViewClient();
	}

	/**
	 * Intents started by the embedded pages are read through the shell's shadow too, as every test
	 * here relies on.
	 */
	private Activity follow() {
		return AppTestSupport.start(shadowOf(shell).getNextStartedActivity());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The ACTION_SEND inside the chooser the share started. */
	private Intent sharedIntent() {
		// Sharing starts a chooser that wraps the real SEND intent in EXTRA_INTENT.
		Intent chooser = shadowOf(shell).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	@Test
	public void onePageRowLoadsItsBlockPageUnderItsName() {
		Activity about = tapRow("关于我们");
		assertTrue(about instanceof AboutActivity);
		Display display = about.getWindowManager().getDefaultDisplay();
		// The one-page url carries the app id 10, the row's block id 4 and the default display's
		// size, so the expected value follows the emulated screen.
		assertEquals("http://api3.appmaker.example:8282/163/OnePages.aspx?apps_id=10&blocks_id=4&width="
				+ display.getWidth() + "&height=" + display.getHeight(),
				shadowOf(web(about, R.id.webView)).getLastLoadedUrl());
		assertEquals("关于我们", text(about, R.id.iv_title));
		assertEquals(View.VISIBLE, about.findViewById(R.id.iv_title).getVisibility());
	}

	/** A link on the one-page opens NewAboutActivity with that url. */
	private NewAboutActivity openLink() {
		Activity about = tapRow("关于我们");
		// Returns true: the page does not load the link itself but starts NewAboutActivity for it.
		assertTrue(client(web(about, R.id.webView)).shouldOverrideUrlLoading(web(about, R.id.webView), LINK));
		return (NewAboutActivity) follow();
	}

	@Test
	public void aLinkOnTheOnePageOpensItInNewAboutActivity() {
		NewAboutActivity page = openLink();
		assertEquals(LINK, shadowOf(web(page, R.id.webView)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.share_app).getVisibility());
	}

	@Test
	public void anHttpsLinkOnTheOnePageOpensInNewAboutActivityToo() {
		Activity about = tapRow("关于我们");
		String secure = "https://www.appmaker.example/about/team.html";
		// An https link goes the same way as an http one.
		client(web(about, R.id.webView)).shouldOverrideUrlLoading(web(about, R.id.webView), secure);
		assertEquals(secure, shadowOf(web(follow(), R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void newAboutBackFollowsThePageHistoryThenCloses() {
		NewAboutActivity page = openLink();
		WebView webView = web(page, R.id.webView);
		// The shadow WebView only keeps the history entries pushed here, so the test builds LINK
		// then next as the back stack by hand.
		shadowOf(webView).pushEntryToHistory(LINK);
		String next = "http://www.appmaker.example/about/next.html";
		client(webView).shouldOverrideUrlLoading(webView, next);
		assertEquals(next, shadowOf(webView).getLastLoadedUrl());
		shadowOf(webView).pushEntryToHistory(next);
		// A key other than back is not consumed; it returns false and changes neither the url nor
		// the activity.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(next, webView.getUrl());
		assertFalse(page.isFinishing());

		// The back image goes one entry back while there is one, and finishes the page at the
		// start of the history: first click back to LINK, second click finishes.
		page.findViewById(R.id.image).performClick();
		assertEquals(LINK, webView.getUrl());
		assertFalse(page.isFinishing());
		page.findViewById(R.id.image).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aLoadErrorShowsTheErrorImageWhoseClickReloadsThePage() {
		Activity about = tapRow("关于我们");
		WebView webView = web(about, R.id.webView);
		String url = shadowOf(webView).getLastLoadedUrl();
		// Simulates a failed load: the page hides the WebView, shows the error image and toasts
		// its own message followed by the error description.
		client(webView).onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", url);
		assertEquals(View.GONE, webView.getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.imageview).getVisibility());
		assertEquals("无法连接至服务器请检查网络 ！ net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());

		// The error image finishes the page and starts a new shell, whose embedded page loads the
		// same url under the same title.
		about.findViewById(R.id.imageview).performClick();
		assertTrue(about.isFinishing());
		ZitianNewsActivity again = (ZitianNewsActivity) follow();
		Activity reloaded = AppTestSupport.current(again);
		assertEquals(url, shadowOf(web(reloaded, R.id.webView)).getLastLoadedUrl());
		assertEquals("关于我们", text(reloaded, R.id.iv_title));
	}

	@Test
	public void webUrlRowLoadsItsPageAndSharesThePageTitle() {
		Activity site = tapRow("官方网站");
		WebView webView = web(site, R.id.webView);
		assertEquals("http://www.appmaker.example/site/index.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, site.findViewById(R.id.share_app).getVisibility());
		// The page script hands over the document's title once the page has finished.
		((AboutActivity.JavascriptInterface) shadowOf(webView).getJavascriptInterface("imagelistner"))
				.getTitleContent("官方网站首页");

		// The subject is the title the script handed over; the text contains the download page for
		// app 10.
		site.findViewById(R.id.share_app).performClick();
		Intent send = sharedIntent();
		assertEquals("官方网站首页", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.appmaker.example/DownLoad.aspx?id=10"));
	}

	/** A link taps on the page: another site's goes to the browser, this site's loads in place. */
	private void assertLinksStayOnTheirSite(WebView webView) {
		String other = "http://www.other.example/index.html";
		// A link to another host leaves the app as a VIEW intent for that url.
		client(webView).shouldOverrideUrlLoading(webView, other);
		Intent browser = shadowOf(shell).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(other, browser.getDataString());
		String same = "http://www.appmaker.example/site/news.html";
		// A link on the page's own host loads in the same WebView.
		client(webView).shouldOverrideUrlLoading(webView, same);
		assertEquals(same, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void linksToOtherSitesLeaveThePagesThatHoldTheBridge() {
		// Both the web-url page and NewAboutActivity follow the same rule for links.
		assertLinksStayOnTheirSite(web(tapRow("官方网站"), R.id.webView));
		assertLinksStayOnTheirSite(web(openLink(), R.id.webView));
	}

	/** The reload button, then the page finishing: a link tapped after that loads. */
	private void assertLinksWorkAfterAReload(Activity page) {
		WebView webView = web(page, R.id.webView);
		// imageView is the reload button; the page then reports finished before a same-site link
		// is tapped and must load.
		page.findViewById(R.id.imageView).performClick();
		client(webView).onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		String same = "http://www.appmaker.example/site/news.html";
		client(webView).shouldOverrideUrlLoading(webView, same);
		assertEquals(same, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void linksWorkAgainOnceAReloadedPageHasFinished() {
		assertLinksWorkAfterAReload(tapRow("官方网站"));
		assertLinksWorkAfterAReload(openLink());
	}

	/** Asks the page's location on behalf of origin; returns what the page was granted, or null. */
	private static Boolean[] askLocation(Activity page, boolean allow) {
		// A one-element array lets the anonymous callback hand back its answer; it stays null
		// until the callback runs.
		final Boolean[] granted = new Boolean[1];
		shadowOf(web(page, R.id.webView)).getWebChromeClient().onGeolocationPermissionsShowPrompt(
				"http://www.appmaker.example", new GeolocationPermissions.Callback() {
					@Override
					public void invoke(String origin, boolean allow, boolean retain) {
						granted[0] = allow;
					}
				});
		// The prompt only opens a dialog; nothing is granted before a button is clicked.
		assertEquals(null, granted[0]);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The positive button answers allow = true and the negative one allow = false.
		dialog.getButton(allow ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTestSupport.idle();
		return granted;
	}

	@Test
	public void aPageGetsTheLocationOnlyWhenTheUserAllowsIt() {
		assertEquals(false, askLocation(tapRow("官方网站"), false)[0]);
		assertEquals(true, askLocation(openLink(), true)[0]);
	}

	@Test
	public void aPictureTappedOnThePageOpensTheViewerWithItsTitles() {
		Activity about = tapRow("关于我们");
		WebView webView = web(about, R.id.webView);
		((AboutActivity.JavascriptInterface) shadowOf(webView).getJavascriptInterface("imagelistner"))
				.openImage("{root:[{title:'年度总结会',url:\"http://api.example:8181/images/n1.png\"},"
						+ "{title:'新办公楼',url:\"http://api.example:8181/images/n2.png\"}]}");
		Activity viewer = follow();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.image_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("年度总结会", text(viewer, R.id.image_title));
		// The title follows the pager's current item.
		pager.setCurrentItem(1);
		assertEquals("新办公楼", text(viewer, R.id.image_title));
	}

	/** Opens the first news of 新闻中心 as a user taps it; returns its detail. */
	private WebActivity openNews() throws Exception {
		final ListView list = (ListView) tapRow("新闻中心").findViewById(R.id.myListView);
		// The list fills from the backend asynchronously; waiting for an adapter with more than
		// two rows ensures the data has arrived before the click.
		AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 1 is the first news row here.
		list.performItemClick(null, 1, 0);
		return (WebActivity) follow();
	}

	@Test
	public void newsDetailShowsTheTitleAndLoadsTheUrlItWasGiven() throws Exception {
		WebActivity detail = openNews();
		assertEquals("新版应用发布", text(detail, R.id.maintitle));
		Display display = detail.getWindowManager().getDefaultDisplay();
		// The detail url carries the display size and the news id 122.
		assertEquals("http://api.example:8282/163/NewsDetail.aspx?width=" + display.getWidth() + "&height="
				+ display.getHeight() + "&nid=122", shadowOf(web(detail, R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void collectWithoutLoginAsksForLoginAndOpensTheLoginPage() throws Exception {
		WebActivity detail = openNews();
		// image_set opens the detail's menu holding the collect and share entries.
		detail.findViewById(R.id.image_set).performClick();
		detail.findViewById(R.id.linearlayout).performClick();
		// With no telephone stored in the "filename" preferences, collecting only toasts and
		// starts a shell showing the login page.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		ZitianNewsActivity login = (ZitianNewsActivity) follow();
		assertTrue(AppTestSupport.current(login) instanceof LoginActivity);
		assertEquals("登录", text(login, R.id.title));
	}

	@Test
	public void collectWhenLoggedInStoresTheNewsOnce() throws Exception {
		// A telephone stored in the "filename" preferences is what the detail takes as logged in.
		shell.getSharedPreferences("filename", 0).edit().putString("telephone", "13800000000").commit();
		WebActivity detail = openNews();
		detail.findViewById(R.id.image_set).performClick();
		detail.findViewById(R.id.linearlayout).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已收藏", text(detail, R.id.save));
		DataHelper db = new DataHelper(detail);
		// Collected rows are keyed by phone number; exactly one row exists, holding the title and
		// flag "true".
		Cursor row = db.getNewsInfo("select title, flag from collectinfo where phone_number=?",
				new String[] { "13800000000" });
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("新版应用发布", row.getString(0));
		assertEquals("true", row.getString(1));
		row.close();
		db.close();

		// A second collect click toasts the already-collected text instead of the success text.
		detail.findViewById(R.id.linearlayout).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsShareSendsTheTitleAndUrlToTheChooser() throws Exception {
		WebActivity detail = openNews();
		String url = shadowOf(web(detail, R.id.webview)).getLastLoadedUrl();
		detail.findViewById(R.id.image_set).performClick();
		detail.findViewById(R.id.linearlayoutshare).performClick();
		Intent send = sharedIntent();
		assertEquals("新版应用发布", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text contains the exact url the detail loaded.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(url));
	}
}
