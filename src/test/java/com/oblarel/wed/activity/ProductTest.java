/*
 * Reaches the product grid the way a user does: openProducts launches the app and taps the third
 * nav cell, cell and titles scroll the embedded GridView, and tap records which activity a tap
 * starts. noticeDetail starts the detail directly with the notice extra, the path that fetches the
 * product itself. Tapping a product fills both NewsProColInfoCach and ProduceDetail before the
 * detail starts, and the detail reads its title from them.
 */
package com.oblarel.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.NewsProColInfoCach;
import com.oblarel.wed.utility.ProduceDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/** The product grid, its sub-grid and the product detail. */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend(folder.getRoot());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Starts the app and taps the nav row 产品展示. */
	private static GridView openProducts() {
		ZitianNewsActivity shell = AppTestSupport.launch();
		ShadowToast.reset();
		ViewGroup cells = (ViewGroup) ((ViewGroup) shell.findViewById(R.id.slideMenu)).getChildAt(0);
		// Cell 2 of the first nav page is 产品展示.
		cells.getChildAt(2).findViewById(R.id.relative).performClick();
		AppTestSupport.idle();
		// The product page reuses the id myListView for its GridView.
		return (GridView) AppTestSupport.current(shell).findViewById(R.id.myListView);
	}

	private static View cell(GridView grid, int position) {
		grid.setSelection(position);
		AppTestSupport.idle();
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static List<String> titles(GridView grid) {
		List<String> titles = new ArrayList<String>();
		// Unlike the news list, the grid has no header, so positions start at 0.
		for (int i = 0; i < grid.getCount(); i++) {
			titles.add(((TextView) cell(grid, i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	private static Intent tap(GridView grid, int position) {
		// The position doubles as the item id; the started intent is read back from the
		// application's shadow.
		grid.performItemClick(cell(grid, position), position, position);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The product detail as its caller starts it with the extra notice. */
	private static Activity noticeDetail(String id) {
		return AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), ProduceDetailActivity.class)
				.putExtra("notice", "notice").putExtra("id", id));
	}

	@Test
	public void tappingAProductOpensItsDetailTitledFromTheCache() {
		GridView grid = openProducts();
		// Cell 0 is the sub-block 新品推荐; the products follow, with the top item last.
		assertEquals("[新品推荐, 双肩背包, 蓝牙耳机, 便携充电宝, 经典款保温杯]", titles(grid).toString());
		assertEquals(View.VISIBLE, cell(grid, 4).findViewById(R.id.istop_iv).getVisibility());
		Intent detail = tap(grid, 4);

		assertEquals(ProduceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("301", detail.getStringExtra("id"));
		Map<String, String> item = NewsProColInfoCach.getCache(null).get(0);
		assertEquals("produce", item.get("mykind"));
		// Stored as the text of a float, hence 199.0.
		assertEquals("199.0", item.get("price"));
		assertEquals("经典款保温杯", ProduceDetail.getCache(null).get(0).get("title"));
		Activity page = AppTestSupport.start(detail);
		assertEquals("经典款保温杯", text(page, R.id.maintitle));
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// The detail loads its page from the shop host with the product id as pid; the screen
		// width goes in between.
		assertTrue(url.startsWith("http://api.shop.example:8282/163/ProductsDetial.aspx?width="));
		assertTrue(url.endsWith("&pid=301"));
	}

	@Test
	public void tappingASubBlockOpensItsGridWhoseProductsOpenTheDetail() {
		Intent sub = tap(openProducts(), 0);
		// Tapping the sub-block starts a second shell with First set to produce2 and the block id
		// 31.
		assertEquals("produce2", sub.getStringExtra("First"));
		assertEquals("31", sub.getStringExtra("id"));
		ZitianNewsActivity shell = (ZitianNewsActivity) AppTestSupport.start(sub);
		assertEquals("新品推荐", text(shell, R.id.title));
		Activity page = AppTestSupport.current(shell);
		assertTrue(page instanceof ProduceActivity2);
		GridView grid = (GridView) page.findViewById(R.id.myListView);
		assertEquals("[无线鼠标, 智能手环]", titles(grid).toString());

		Intent detail = tap(grid, 1);
		assertEquals(ProduceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("305", detail.getStringExtra("id"));
		assertEquals("智能手环", ProduceDetail.getCache(null).get(0).get("title"));
		// The sub-grid path stores disprice too, again as float text.
		assertEquals("199.0", NewsProColInfoCach.getCache(null).get(0).get("disprice"));
	}

	@Test
	public void aStartWithoutTheBackendShowsTheCachedCells() {
		openProducts();
		// Only the first opening reached the backend; the next one falls back to the cache.
		backend.stop();

		GridView grid = openProducts();
		assertEquals("网速不给力，加载数据失败", ShadowToast.getTextOfLatestToast());
		// Of the cached cells only the sub-block shows.
		assertEquals("[新品推荐]", titles(grid).toString());
	}

	@Test
	public void theDetailWithNoticeLoadsItsProductFromTheBackend() {
		Activity page = noticeDetail("306");

		assertEquals("无线鼠标", text(page, R.id.maintitle));
		Map<String, String> item = NewsProColInfoCach.getCache(null).get(0);
		assertEquals("306", item.get("id"));
		// This path stores disprice with two decimals, 69.00, unlike the 199.0 of the grid path.
		assertEquals("69.00", item.get("disprice"));
	}

	@Test
	public void theDetailWithNoticeOfAProductTheBackendLacksStillOpens() {
		Activity page = noticeDetail("999");

		// With no such product the title keeps its default text, and the page is still asked for
		// pid 999.
		assertEquals("产品详情", text(page, R.id.maintitle));
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("&pid=999"));
	}

	@Test
	public void theMenuButtonOpensAndClosesTheMenu() {
		Activity page = noticeDetail("306");
		View menu = page.findViewById(R.id.relativelayout);

		// The same button toggles the menu between VISIBLE and GONE.
		page.findViewById(R.id.image_set).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		page.findViewById(R.id.image_set).performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void afterALoadErrorTheReloadStartsTheDetailAgain() {
		Activity page = noticeDetail("306");
		WebView web = (WebView) page.findViewById(R.id.webview);
		// Calls the error callback of the WebViewClient the page installed, with code -2, as a
		// failed load would.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED",
				shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法连接至服务器请检查网络"));

		View reload = page.findViewById(R.id.imageView);
		assertEquals(View.VISIBLE, reload.getVisibility());
		// The reload starts the detail anew with the same id and notice extra and finishes the
		// current page.
		reload.performClick();
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ProduceDetailActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("306", again.getStringExtra("id"));
		assertTrue(again.hasExtra("notice"));
		assertTrue(page.isFinishing());
	}
}
