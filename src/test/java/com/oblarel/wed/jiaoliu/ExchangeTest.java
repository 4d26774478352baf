/*
 * Tests for the community board behind the 交流社区 nav row, run against a stub backend whose posts
 * live in posts.tsv in the temporary folder. The helpers find a nav row by a depth-first search
 * for its label and click the label's parent. They log in through the member-centre row, which
 * replaces the shell field with the shell the login starts. They read a post's texts from the list
 * adapter and send a post through the content box and send button. The tests cover reading newest
 * first, an empty board, a stopped backend, posting, and refusing empty or logged-out posts.
 */
package com.oblarel.wed.jiaoliu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.usercenter.LoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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

/** The community board under the 交流社区 row. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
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

	/**
	 * Depth-first search from root for the first TextView whose text equals text exactly; returns
	 * null when none matches.
	 */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		// The loop condition tests instanceof before the cast, so a plain view ends the loop at
		// once.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Activity tapRow(String name) {
		((View) find(shell.findViewById(R.id.slideMenu), name).getParent()).performClick();
		AppTestSupport.idle();
		return AppTestSupport.current(shell);
	}

	/** Logs the demo user in from the 会员中心 row and goes on in the shell the login opens. */
	private void logIn() {
		Activity login = tapRow("会员中心");
		((EditText) login.findViewById(R.id.login_telephone)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		AppTestSupport.idle();
		// The login starts a new shell, and later tapRow calls must search that logged-in shell.
		shell = (ZitianNewsActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity());
	}

	/** The texts of post i (author, time, text). */
	private static List<String> post(Activity board, int i) {
		ListView list = (ListView) board.findViewById(R.id.exchange_list);
		// Builds row i's view straight from the adapter rather than from what the list laid out.
		// In the returned order, index 1 is the author and index 2 the post text.
		return AppTestSupport.texts(list.getAdapter().getView(i, null, list));
	}

	private static void send(Activity board, String text) {
		((EditText) board.findViewById(R.id.exchange_content)).setText(text);
		board.findViewById(R.id.exchange_send).performClick();
		AppTestSupport.idle();
	}

	private File posts() {
		// The backend's posts table: tab-separated, with a header row.
		return new File(folder.getRoot(), "posts.tsv");
	}

	private String postsText() throws Exception {
		return new String(Files.readAllBytes(posts().toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void boardRowShowsThePostsNewestFirst() {
		Activity board = tapRow("交流社区");
		assertTrue(board instanceof ExchangeActivity);
		assertEquals("交流社区", ((TextView) shell.findViewById(R.id.title)).getText().toString());
		assertEquals(2, ((ListView) board.findViewById(R.id.exchange_list)).getAdapter().getCount());
		// Newest first: the 15:30 post is row 0.
		assertEquals("[2026/01/08 15:30:00, 演示用户, 这个应用很好用。]", post(board, 0).toString());
		assertEquals("大家好，我是新用户。", post(board, 1).get(2));
	}

	@Test
	public void anEmptyBoardSaysSo() throws Exception {
		// Leaving only the header line gives a board with no posts.
		Files.write(posts().toPath(), "id\tapps_id\tblocks_id\tuser_id\tcontents\tcreatetime\n".getBytes());
		Activity board = tapRow("交流社区");
		assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) board.findViewById(R.id.exchange_list)).getAdapter().getCount());
	}

	@Test
	public void theBoardWithTheBackendDownSaysTheLoadFailed() {
		backend.stop();
		tapRow("交流社区");
		// A stopped backend gives the load-failure toast, not the empty-board one.
		assertEquals("网速不给力，加载数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoggedInUserPostsAndSeesThePostOnTop() throws Exception {
		logIn();
		Activity board = tapRow("交流社区");
		send(board, "今天天气不错");

		assertEquals("演示用户", post(board, 0).get(1));
		assertEquals("今天天气不错", post(board, 0).get(2));
		assertEquals("", ((EditText) board.findViewById(R.id.exchange_content)).getText().toString());
		// The new row stores app 10, block 7, user 1 and the text, separated by tabs.
		assertTrue(postsText().contains("\t10\t7\t1\t今天天气不错\t"));
	}

	@Test
	public void anEmptyPostIsRefused() throws Exception {
		logIn();
		Activity board = tapRow("交流社区");
		// Snapshot of the file, to prove the refused post wrote nothing.
		String before = postsText();
		send(board, "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(before, postsText());
	}

	@Test
	public void postingWhileLoggedOutAsksToLogIn() throws Exception {
		Activity board = tapRow("交流社区");
		send(board, "你好");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertFalse(postsText().contains("你好"));
		// The refused post starts a new shell showing the login page.
		ZitianNewsActivity next = (ZitianNewsActivity) AppTestSupport.start(
				shadowOf(board).getNextStartedActivity());
		assertTrue(AppTestSupport.current(next) instanceof LoginActivity);
		assertEquals("登录", ((TextView) next.findViewById(R.id.title)).getText().toString());
	}
}
