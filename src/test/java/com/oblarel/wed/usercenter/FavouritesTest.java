package com.oblarel.wed.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.activity.ProduceDetailActivity;
import com.oblarel.wed.activity.WebActivity;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.appbywta.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/** Collecting a product and a news item, and the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Backend backend;
	private ZitianNewsActivity shell;
	private Activity centre;

	/** Logs the demo user in from the 会员中心 row; shell and centre are the pages it opens. */
	@Before
	public void setUp() throws Exception {
		backend = AppTestSupport.startBackend(folder.getRoot());
		ZitianNewsActivity first = AppTestSupport.launch();
		Activity login = tapRow(first, "会员中心");
		((EditText) login.findViewById(R.id.login_telephone)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		AppTestSupport.idle();
		shell = (ZitianNewsActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
		centre = AppTestSupport.current(shell);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static Activity tapRow(ZitianNewsActivity shell, String name) {
		((View) UserCentreTest.find(shell.findViewById(R.id.slideMenu), name).getParent()).performClick();
		AppTestSupport.idle();
		return AppTestSupport.current(shell);
	}

	/** The texts of each row of a list, from its adapter. */
	private static List<List<String>> rows(AdapterView<?> list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(AppTestSupport.texts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** Taps the row showing title and starts the screen it opens. */
	private static Activity open(AdapterView<?> list, String title) {
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(title)) {
				list.performItemClick(null, i, i);
				Activity page = (Activity) list.getContext();
				return AppTestSupport.start(shadowOf(page).getNextStartedActivity());
			}
		}
		throw new AssertionError("no row " + title + " in " + rows);
	}

	/** Collects the product 经典款保温杯 and the news item 员工技能培训开班. */
	private void collectBoth() {
		Activity product = open((AdapterView<?>) tapRow(shell, "产品展示").findViewById(R.id.myListView), "经典款保温杯");
		product.findViewById(R.id.linearlayout).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		Activity news = open((AdapterView<?>) tapRow(shell, "新闻中心").findViewById(R.id.myListView), "员工技能培训开班");
		news.findViewById(R.id.linearlayout).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	private ListView favourites() {
		centre.findViewById(R.id.person_collect).performClick();
		Activity list = AppTestSupport.start(shadowOf(centre).getNextStartedActivity());
		return (ListView) list.findViewById(R.id.collect_listView);
	}

	private static String title(Activity detail) {
		return ((TextView) detail.findViewById(R.id.maintitle)).getText().toString();
	}

	@Test
	public void collectedProductAndNewsShowInTheFavourites() {
		collectBoth();
		List<List<String>> rows = rows(favourites());
		assertEquals(2, rows.size());
		assertEquals("[经典款保温杯, 不锈钢内胆，长效保温。]", rows.get(0).toString());
		assertEquals("员工技能培训开班", rows.get(1).get(0));
	}

	@Test
	public void tappingAFavouriteOpensItsScreen() {
		collectBoth();
		Activity product = open(favourites(), "经典款保温杯");
		assertTrue(product instanceof ProduceDetailActivity);
		assertEquals("经典款保温杯", title(product));
		assertTrue(shadowOf((WebView) product.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("&pid=301"));
		Activity news = open(favourites(), "员工技能培训开班");
		assertTrue(news instanceof WebActivity);
		assertEquals("员工技能培训开班", title(news));
	}

	@Test
	public void longPressAndConfirmDeletesTheFavourite() {
		collectBoth();
		ListView list = favourites();
		// A finger held on the first row past the long-press time, then lifted: only the long press acts.
		float y = list.getChildAt(0).getTop() + 10;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
		ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 500, TimeUnit.MILLISECONDS);
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
		AppTestSupport.idle();
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("要删除此条吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();

		assertEquals(1, list.getAdapter().getCount());
		List<List<String>> again = rows(favourites());
		assertEquals(1, again.size());
		assertEquals("员工技能培训开班", again.get(0).get(0));
	}

	@Test
	public void noFavouritesShowAnEmptyList() {
		assertEquals(0, favourites().getAdapter().getCount());
	}
}
