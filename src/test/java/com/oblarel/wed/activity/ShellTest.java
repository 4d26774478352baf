/*
 * Checks the shell that a fresh launch gives each test: its nav pager of row cells, which page the
 * LocalActivityManager embeds and under what id, and how the back key steps back before the exit
 * prompt. cell finds a row by its shown name across every nav page, so tests need not know where a
 * row sits.
 */
package com.oblarel.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.appbywta.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/** The shell, its navigation rows and its back key. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Backend backend;
	/**
	 * Launched anew in setUp after the backend, so each test starts on the home row.
	 */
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

	/** The nav cell showing the row's name. */
	private View cell(String name) {
		MyViewPager pager = (MyViewPager) shell.findViewById(R.id.slideMenu);
		for (int page = 0; page < pager.getChildCount(); page++) {
			ViewGroup cells = (ViewGroup) pager.getChildAt(page);
			for (int i = 0; i < cells.getChildCount(); i++) {
				// Every cell carries its name in tv and takes taps on relative.
				TextView tv = (TextView) cells.getChildAt(i).findViewById(R.id.tv);
				if (name.equals(tv.getText().toString())) {
					return cells.getChildAt(i).findViewById(R.id.relative);
				}
			}
		}
		throw new AssertionError("no nav cell " + name);
	}

	@Test
	public void startShowsTheRowsFourToAPageAndEmbedsTheHomePage() {
		MyViewPager pager = (MyViewPager) shell.findViewById(R.id.slideMenu);
		// Two nav pages at four rows a page means five to eight rows in all.
		assertEquals(2, pager.getAdapter().getCount());
		List<String> firstPage = AppTestSupport.texts(pager.getChildAt(0));
		assertEquals("[首页, 新闻中心, 产品展示, 关于我们]", firstPage.toString());
		assertTrue(AppTestSupport.current(shell) instanceof TopicProductActivity);
		ViewGroup main = (ViewGroup) shell.findViewById(R.id.layout_news_main);
		// The embedded page's decor view is the first child of the shell's content area, so the
		// shell shows it in place.
		assertSame(AppTestSupport.current(shell).getWindow().getDecorView(), main.getChildAt(0));
	}

	@Test
	public void tappingARowEmbedsItsPageUnderItsName() {
		cell("新闻中心").performClick();
		AppTestSupport.idle();
		// The row's name is both the LocalActivityManager id and the shell's title.
		assertEquals("新闻中心", shell.getLocalActivityManager().getCurrentId());
		assertTrue(AppTestSupport.current(shell) instanceof TopicNews1);
		assertEquals("新闻中心", ((TextView) shell.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aTelRowDialsItsNumber() {
		cell("联系电话").performClick();
		Intent dial = shadowOf(shell).getNextStartedActivity();
		// A tel row opens a tel: URI with ACTION_VIEW instead of embedding a page.
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void backReturnsToTheFirstRowThenAsksBeforeExit() {
		cell("产品展示").performClick();
		shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// From any other row, the first back returns to the first row instead of exiting.
		assertEquals("首页", shell.getLocalActivityManager().getCurrentId());
		assertTrue(AppTestSupport.current(shell) instanceof TopicProductActivity);

		shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// On the first row back shows the exit prompt.
		assertEquals("再按一次返回键退出程序！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterASwipeToTheSecondNavPageBackReturnsToTheFirst() {
		MyViewPager pager = (MyViewPager) shell.findViewById(R.id.slideMenu);
		pager.setCurrentItem(1); // where a swipe ends
		assertEquals(View.VISIBLE, shell.findViewById(R.id.ivPreviousButton).getVisibility());
		ShadowToast.reset();

		shell.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pager.getCurrentItem());
		// Back on a later nav page pages back first, hides the previous button with INVISIBLE, and
		// shows no toast.
		assertEquals(View.INVISIBLE, shell.findViewById(R.id.ivPreviousButton).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theUserPageHandsTheLoginsValuesToThePersonCentre() {
		Intent login = new Intent(shell, ZitianNewsActivity.class).putExtra("First", "UserManage")
				.putExtra("userid", "1").putExtra("telephone", "13800000000").putExtra("SentCost", "25")
				.putExtra("SentTime", "2026/01/05 10:00:00");
		// The embedded person-centre page receives the login's values on its own intent.
		Intent centre = AppTestSupport.current((ZitianNewsActivity) AppTestSupport.start(login)).getIntent();
		assertEquals("1", centre.getStringExtra("userid"));
		assertEquals("25", centre.getStringExtra("SentCost"));
		assertEquals("2026/01/05 10:00:00", centre.getStringExtra("SentTime"));
	}
}
