/*
 * Drives the news list through the shell: openNews launches the app and taps the second nav cell,
 * and the helpers scroll, read and tap rows of the embedded MyListView, skipping its
 * pull-to-refresh header at position 0. edit rewrites the backend's data copy between requests, so
 * a test shapes what the next answer holds; networkOff and backend.stop cover the offline paths.
 * Because AsyncTasks run inline, each idle completes a load, and idleUntil waits for footer-driven
 * page loads to end.
 */
package com.oblarel.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.NewsProColInfoCach;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/** The news list (TopicNews1), its sub-list (TopicNews2) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewsListTest {
	/**
	 * A new folder per test, so every test's edit works on untouched demo data.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend(folder.getRoot());
		// A phone is in touch mode. Out of it the list keeps row 1 selected and lays out from it,
		// which hides the header row 0 that pull-to-refresh starts from.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Rewrites a file of the backend's data copy with a regex replacement. */
	private void edit(String file, String regex, String replacement) throws Exception {
		// Paths are relative to the data copy, such as news.tsv or blocks.tsv; the whole file is
		// read, replaced as UTF-8 text and written back.
		File f = new File(folder.getRoot(), file);
		String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		Files.write(f.toPath(), text.replaceAll(regex, replacement).getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the app and taps the nav row 新闻中心. */
	private static Activity openNews() {
		ZitianNewsActivity shell = AppTestSupport.launch();
		// Dropped here so getTextOfLatestToast reports only toasts from this opening.
		ShadowToast.reset();
		// Child 0 of the nav pager is its first page, whose cell 1 is the news row.
		ViewGroup cells = (ViewGroup) ((ViewGroup) shell.findViewById(R.id.slideMenu)).getChildAt(0);
		cells.getChildAt(1).findViewById(R.id.relative).performClick();
		AppTestSupport.idle();
		return AppTestSupport.current(shell);
	}

	private static MyListView list(Activity page) {
		return (MyListView) page.findViewById(R.id.myListView);
	}

	/** Scrolls the row at a list position into view and returns it. */
	private static View row(MyListView list, int position) {
		list.setSelection(position);
		AppTestSupport.idle();
		// The list recycles its row views, so the child index is the position less the first
		// visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.listtitle)).getText().toString();
	}

	/** The titles of the list's rows (position 0 is the pull-to-refresh header). */
	private static List<String> titles(MyListView list) {
		List<String> titles = new ArrayList<String>();
		// Starts at 1 to skip the header and stops before any footer; each row is scrolled into
		// view, which can start a next-page load when it reaches the end.
		for (int i = 1; i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(title(row(list, i)));
		}
		return titles;
	}

	private static void tap(MyListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
	}

	private static void networkOff() {
		// With no active network info the app sees no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void rowsShowTitleOrBlockNameTheCutAbstractAndTheTopMarker() throws Exception {
		String abstract33 = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三";
		// The newest item's abstract becomes 33 characters, which must still show uncut, while the
		// top item's longer abstract below ends in ...
		edit("news.tsv", "新版应用已经发布，欢迎更新。\t", abstract33 + "\t");
		MyListView list = list(openNews());

		// Newest update first, as the app's cache reads them; the top item is the oldest.
		View newest = row(list, 1);
		assertEquals("新版应用发布", title(newest));
		assertEquals(abstract33, ((TextView) newest.findViewById(R.id.listtext)).getText().toString());
		assertEquals(View.GONE, newest.findViewById(R.id.istop_iv).getVisibility());
		assertEquals("行业动态", title(row(list, 5)));
		// A page holds ten rows; the top item comes with the next page.
		assertEquals(10, list.getCount() - 1);
		// Bringing row 10 into view shows the end, which adds the footer and fetches page two; the
		// footer leaves once that page is in, giving 10 + 3 rows.
		row(list, 10);
		AppTestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(13, list.getCount() - 1);
		View top = row(list, 13);
		assertEquals("公司举办年度总结会", title(top));
		assertEquals("公司在本月举办了年度总结会，回顾过去一年的工作成果，并对新...",
				((TextView) top.findViewById(R.id.listtext)).getText().toString());
		assertEquals(View.VISIBLE, top.findViewById(R.id.istop_iv).getVisibility());
		// The last row leaves the end in view, so the list loads more: let that end.
		AppTestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
	}

	@Test
	public void tappingAnItemOpensItsPageAndCachesIt() {
		MyListView list = list(openNews());
		tap(list, 1);

		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("detail", web.getStringExtra("First"));
		assertEquals("122", web.getStringExtra("id"));
		assertEquals("新版应用发布", web.getStringExtra("title"));
		assertEquals("新闻中心", web.getStringExtra("name"));
		assertTrue(web.getStringExtra("info").startsWith("http://api.example:8282/163/NewsDetail.aspx?width="));
		assertTrue(web.getStringExtra("info").endsWith("&nid=122"));
		// startBackend emptied NewsProColInfoCach, so the single entry is the tapped item.
		List<Map<String, String>> cache = NewsProColInfoCach.getCache(null);
		assertEquals(1, cache.size());
		assertEquals("122", cache.get(0).get("id"));
		assertEquals("news", cache.get(0).get("mykind"));
		Activity page = AppTestSupport.start(web);
		assertEquals("新版应用发布", ((TextView) page.findViewById(R.id.maintitle)).getText().toString());
	}

	@Test
	public void tappingASubBlockOpensItsListUnderItsName() throws Exception {
		MyListView list = list(openNews());
		// Row 5 is the sub-block 行业动态, id 21; tapping it starts a second shell with First set to
		// new2 instead of a web page.
		tap(list, 5);

		Intent sub = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ZitianNewsActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("new2", sub.getStringExtra("First"));
		assertEquals("21", sub.getStringExtra("id"));
		ZitianNewsActivity shell = (ZitianNewsActivity) AppTestSupport.start(sub);
		assertEquals("行业动态", ((TextView) shell.findViewById(R.id.title)).getText().toString());
		Activity page = AppTestSupport.current(shell);
		assertTrue(page instanceof TopicNews2);
		final MyListView rows = list(page);
		assertEquals("[市场规模持续增长, 行业标准更新, 行业展会即将开幕]", titles(rows).toString());
		// The three rows leave the end in view, so the list loads more: an empty next page.
		AppTestSupport.idleUntil(() -> rows.getFooterViewsCount() == 0);
		assertEquals(3, rows.getCount() - 1);
	}

	@Test
	public void scrollingToTheEndShowsTheFooterAndAppendsTheNextAnswer() throws Exception {
		final MyListView list = list(openNews());
		row(list, 10);
		// Right after the scroll the footer is shown; it goes once the next page has been
		// appended.
		assertEquals(1, list.getFooterViewsCount());

		AppTestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
		assertEquals(13, list.getCount() - 1);
		assertEquals("客服热线延长服务时间", title(row(list, 11)));
		// Row 11 can leave the end in view again, so any further load is let finish before
		// tearDown stops the backend.
		AppTestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
	}

	/** Pulls the list down past its header and lets go, as a finger does. */
	private static void pull(MyListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10 on the header, moves to 200 and 500, and up: a drag long enough to start a
		// refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 500, 0));
		// Right after release the header shows its refreshing text; the refresh runs on idle,
		// after which the header is back to its resting text.
		assertEquals("[正在刷新...]", AppTestSupport.texts(list.getChildAt(0)).toString());
		AppTestSupport.idle();
		assertEquals("[下拉刷新]", AppTestSupport.texts(list.getChildAt(0)).toString());
	}

	@Test
	public void pullToRefreshReloadsTheFirstPageOnlyWhenNewerItemsExist() throws Exception {
		MyListView list = list(openNews());
		assertEquals("新版应用发布", title(row(list, 1)));
		row(list, 0); // back to the top, where a pull starts

		pull(list);
		// With nothing newer the first pull leaves the ten rows as they were.
		assertEquals(10, list.getCount() - 1);

		// \z matches the end of the file, so this appends item 123 to block 2 with a later time
		// than any other item.
		edit("news.tsv", "\\z", "123\t10\t2\t新的一条\t摘要\t<p>摘要</p>\t\t0\t1\t0\t0\t2026/02/01 10:00:00\t2026/02/01 10:00:00\n");
		pull(list);
		// Still ten rows: the fresh first page replaces the list instead of adding to it, with
		// item 123 at the top.
		assertEquals(10, list.getCount() - 1);
		assertEquals("新的一条", title(row(list, 1)));
	}

	@Test
	public void aStartWithoutTheBackendShowsTheCachedItems() throws Exception {
		// Drops block 21's line so the first page holds just the ten news items and no sub-block
		// row.
		edit("blocks.tsv", "(?m)^21\t.*\n", "");
		List<String> shown = titles(list(openNews()));
		assertEquals(10, shown.size());
		// From here the backend is gone, so the second opening fails its request and falls back to
		// what the first one cached.
		backend.stop();

		List<String> cached = titles(list(openNews()));
		assertEquals("网速不给力，加载数据失败", ShadowToast.getTextOfLatestToast());
		// The cache gives them newest first.
		assertEquals(10, cached.size());
		assertTrue(cached.containsAll(shown));
		assertEquals("新版应用发布", cached.get(0));
	}

	@Test
	public void withoutANetworkOnlyTheCacheShowsWithItsSubBlocksFirst() {
		openNews();
		// The first opening fills the caches; only after that does the network go.
		networkOff();

		MyListView list = list(openNews());
		assertEquals("请检查网络连接状态", ShadowToast.getTextOfLatestToast());
		// Only the cached sub-block shows, not the cached news items.
		assertEquals("[行业动态]", titles(list).toString());
	}

	@Test
	public void theFirstPageReplacesTheBlocksCacheLaterPagesAddToIt() throws Exception {
		// The first page is fetched twice here; were it added rather than stored over, the
		// sub-block would show twice below, and page two must add no sub-block either.
		openNews();
		final MyListView list = list(openNews());
		row(list, 10);
		AppTestSupport.idleUntil(() -> list.getFooterViewsCount() == 0);
		networkOff();

		assertEquals("[行业动态]", titles(list(openNews())).toString());
	}

	@Test
	public void anEmptySubBlockSaysNoData() throws Exception {
		// Drops every item whose id is 130 to 139, which leaves block 21 empty.
		edit("news.tsv", "(?m)^13\\d\t.*\n", "");
		tap(list(openNews()), 5);
		// Reset after the tap so the latest toast comes from the sub-page's own load.
		ShadowToast.reset();
		Activity page = AppTestSupport.current((ZitianNewsActivity) AppTestSupport.start(
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertTrue(titles(list(page)).isEmpty());
	}

	@Test
	public void getNewsCountIsThePageCountOfNewerItemsAndZeroOnAnyFailure() {
		// Block 2 holds the 13 rows seen in the list, so with no time bound it counts two pages of
		// ten; a later bound leaves fewer newer items, down to none.
		assertEquals("2", TopicNews1.getNewsCount("new", "10", "2", null));
		assertEquals("1", TopicNews1.getNewsCount("new", "10", "2", "2026-01-25 11:30:00"));
		assertEquals("0", TopicNews1.getNewsCount("new", "10", "2", "2026-01-27 12:30:00"));
		assertEquals("1", TopicNews2.getNewsCount("new", "10", "21", null));
		// An answer without Table1, an error status, no answer at all.
		assertEquals("0", TopicNews1.getNewsCount("AppNewBlocks", "10", "2", null));
		assertEquals("0", TopicNews2.getNewsCount("AppNewBlocks", "10", "21", null));
		assertEquals("0", TopicNews1.getNewsCount("nosuchtype", "10", "2", null));
		backend.stop();
		assertEquals("0", TopicNews1.getNewsCount("new", "10", "2", null));
		assertEquals("0", TopicNews2.getNewsCount("new", "10", "21", null));
	}

	@Test
	public void toDateTimeTurnsTheBackendsTimesIntoSortableOnes() {
		// Slashes become dashes and one-digit fields get a leading zero, so text order matches
		// time order.
		assertEquals("2026-01-05 09:30:00", TopicNews1.ToDateTime("2026/01/05 09:30:00"));
		assertEquals("2026-01-05 09:30:00", TopicNews1.ToDateTime("2026/1/5 9:30:00"));
		assertEquals("2026-12-31 23:59:59", TopicNews2.ToDateTime("2026/12/31 23:59:59"));
	}
}
