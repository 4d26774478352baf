/*
 * Tests for the version check that runs when the app launches and again from the side menu's
 * update entry, both answered by a stub backend reading apps.tsv. A newer listed version opens a
 * dialog whose positive button starts a VIEW intent to a download address built from the app's id.
 * With the backend's default data no dialog opens, and the menu entry shows a toast instead.
 */
package com.oblarel.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.appbywta.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/** The update check: at start (GetVersionTask) and from the side menu's 检查更新. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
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

	@Test
	public void aNewerVersionOnTheBackendOpensTheUpdateDialog() throws Exception {
		// Rewrites apps.tsv before launch with a single tab-separated row whose version 1.0.1 is
		// above the app's 1.0.0, so the check at launch finds an update.
		Files.write(new File(folder.getRoot(), "apps.tsv").toPath(),
				"id\tname\tversion\n10\t演示应用\t1.0.1\n".getBytes(StandardCharsets.UTF_8));
		AppTestSupport.launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的软件低于最新版本，请及时升级", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// The download address carries the id 10 from the row written above.
		assertEquals("https://www.vendor.example/DownLoad/10/apk", download.getDataString());
	}

	@Test
	public void theMenusCheckUpdateSaysTheAppIsNewest() {
		ZitianNewsActivity shell = AppTestSupport.launch();
		// With the default backend data the launch check opens no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Clears the toasts shown during launch, so the assertion reads only the one the menu
		// entry shows.
		ShadowToast.reset();

		shell.findViewById(R.id.image_set).performClick();
		AppTestSupport.idle();
		shell.findViewById(R.id.releativeupdate).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
