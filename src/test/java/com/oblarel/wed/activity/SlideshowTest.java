/*
 * Tests for the home slideshow, the TopicProductActivity page that a launched shell shows as its
 * current page. The stub backend serves three slides. The tests check the pager pages and
 * indicator dots, and that a tap opens the shown slide in WebActivity. They also check that the
 * slides come from the cache once the backend stops, and that an auto-advance tick with nothing
 * loaded keeps the single placeholder page.
 */
package com.oblarel.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.NewsProColInfoCach;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.Backend;

/** The home slideshow (TopicProductActivity). */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Here the backend files go straight into the temporary root.
		backend = AppTestSupport.startBackend(folder.getRoot());
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Every call launches a new shell, so a second call in one test is a fresh start that reads
	 * whatever the first launch left in the cache.
	 */
	private static TopicProductActivity home() {
		return (TopicProductActivity) AppTestSupport.current(AppTestSupport.launch());
	}

	/**
	 * Gives the drawable resource an indicator dot was created from, which tells the current dot
	 * apart from the others.
	 */
	private static int dot(ViewGroup dots, int i) {
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachSlideIsAPageWithADotAndATapOpensTheShownSlide() {
		TopicProductActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.indicator);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());

		// Passing false switches the page without a scroll animation.
		pager.setCurrentItem(1, false);
		AppTestSupport.idle();
		assertEquals(R.drawable.sy_dt_sdde, dot(dots, 0));
		// After moving to page 1, dot 1 carries a different drawable from dot 0.
		assertEquals(R.drawable.sy_da_sdd, dot(dots, 1));
		View shown = null;
		// The pager can keep several pages as children; the shown one is the child whose left edge
		// equals the current scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				shown = pager.getChildAt(i);
			}
		}
		shown.performClick();

		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("102", detail.getStringExtra("id"));
		assertEquals("春季活动开始", detail.getStringExtra("title"));
		// The tapped slide's id also appears as the first entry of NewsProColInfoCach.
		assertEquals("102", NewsProColInfoCach.getCache(null).get(0).get("id"));
	}

	@Test
	public void theSlidesComeFromTheCacheWhenTheBackendIsDown() {
		// This first launch loads the slides from the backend and so fills the cache that the
		// second launch reads once the backend is down.
		home();
		backend.stop();

		ViewPager pager = (ViewPager) home().findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void anAutoAdvanceTickBeforeAnySlideIsLoadedKeepsThePlaceholder() {
		backend.stop();
		TopicProductActivity home = home();

		// Runs the auto-advance task by hand. With the backend down there is only the one
		// placeholder page, and the tick must leave the count at 1.
		home.autoShow.run();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter().getCount());
	}
}
