/*
 * Robolectric tests that drive the app shell's side menu against a stub backend, which is started
 * in a fresh temporary folder before each test and stopped after it. Each test launches the shell
 * and opens the menu by clicking the set button and idling. It then clicks one entry and checks
 * the layout, dialog, started activity or toast that follows. The menu's open state is read from
 * the middle layout's left margin: negative while open, zero when closed. The scan helper chains
 * the shell, the capture activity's picture-pick request and a PNG written into the temporary
 * folder.
 */
package com.oblarel.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.usercenter.LoginActivity;
import com.zf.myzxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.Backend;

/** The shell's side menu and its entries (cache, about, QR scan, user). */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {
	/**
	 * New for every test and deleted after it; it holds the backend's files and the picture the
	 * scan helper writes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Backend backend;
	private ZitianNewsActivity shell;

	@Before
	public void setUp() throws Exception {
		// The backend gets its own subfolder, apart from the picture.png file the scan helper
		// creates at the folder's root.
		backend = AppTestSupport.startBackend(folder.newFolder("backend"));
		shell = AppTestSupport.launch();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The click alone does not settle the layout; idling runs the pending main-thread work so the
	 * next assertion sees the menu's new state.
	 */
	private void openMenu() {
		shell.findViewById(R.id.image_set).performClick();
		AppTestSupport.idle();
	}

	/**
	 * The menu is shown by shifting the middle layout left, so this margin is 0 when closed and
	 * minus the right layout's width when open.
	 */
	private int middleMargin() {
		return ((RelativeLayout.LayoutParams) shell.findViewById(R.id.layout_middle).getLayoutParams()).leftMargin;
	}

	private String text(int id) {
		return ((TextView) shell.findViewById(id)).getText().toString();
	}

	@Test
	public void theSetButtonSlidesTheMenuInAndTheCoverClosesIt() {
		openMenu();
		assertEquals(View.VISIBLE, shell.findViewById(R.id.layout_right).getVisibility());
		assertEquals(View.VISIBLE, shell.findViewById(R.id.layout_middle_top).getVisibility());
		assertTrue(middleMargin() < 0);
		// Open means moved left by exactly the menu's width: a 300-pixel right layout gives a
		// margin of -300.
		assertEquals(-shell.findViewById(R.id.layout_right).getWidth(), middleMargin());

		// The middle_top cover lies over the shifted content; clicking it closes the menu and
		// hides both the cover and the menu again.
		shell.findViewById(R.id.layout_middle_top).performClick();
		AppTestSupport.idle();
		assertEquals(View.GONE, shell.findViewById(R.id.layout_right).getVisibility());
		assertEquals(View.GONE, shell.findViewById(R.id.layout_middle_top).getVisibility());
		assertEquals(0, middleMargin());
	}

	@Test
	public void clearCacheAsksThenShowsAnEmptyCache() {
		openMenu();
		// Advances the main looper by one second of simulated time, so delayed work, including
		// filling the cache size into the label, has run before the label is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("清除缓存(0 B)", text(R.id.titledelte));

		shell.findViewById(R.id.releativedelte).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定清除缓存", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idle();
		// The label before clearing reads "0 B" and after clearing "0.00B", so both exact strings
		// are pinned.
		assertEquals("清除缓存(0.00B)", text(R.id.titledelte));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aboutShowsTheManifestVersionAndItsTitleCloses() {
		openMenu();
		shell.findViewById(R.id.releativeguanyu).performClick();
		// Robolectric only records the intent the shell started; AppTestSupport.start turns it
		// into a running activity.
		Activity about = AppTestSupport.start(shadowOf(shell).getNextStartedActivity());
		assertTrue(about instanceof GuanyuActivity);
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.info_version)).getText().toString());
		about.findViewById(R.id.iv_title).performClick();
		// Clicking the title bar finishes the about page.
		assertTrue(about.isFinishing());
	}

	/** Opens the scanner from the menu and answers its picture pick with the given picture. */
	private CaptureActivity scan(Bitmap picture) throws Exception {
		openMenu();
		shell.findViewById(R.id.releativezxing).performClick();
		// The capture activity is created from the intent the menu entry started.
		CaptureActivity capture = (CaptureActivity) AppTestSupport.start(shadowOf(shell).getNextStartedActivity());
		// On start the capture activity asks for a picture with a for-result intent; answering
		// that same intent routes the result back to its request.
		Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File file = folder.newFile("picture.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless and ignores the quality argument, so every black and white pixel of the
		// code survives for decoding.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivers RESULT_OK with a file uri for the written picture, as a gallery pick would.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return capture;
	}

	/**
	 * Renders text as a 200x200 QR code. QRCodeWriter returns a BitMatrix where true marks a dark
	 * module, and each cell becomes an opaque black or opaque white pixel.
	 */
	private static Bitmap qr(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				// BitMatrix.get takes column then row, the same x, y order as setPixel, so the
				// image is not transposed.
				bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		return bitmap;
	}

	@Test
	public void scanningAPictureWithALinkOpensIt() throws Exception {
		CaptureActivity capture = scan(qr("http://www.appmaker.example/site/index.html"));
		// Once it has decoded a link, the capture activity starts a VIEW intent for it and
		// finishes itself.
		Intent view = shadowOf(capture).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.appmaker.example/site/index.html", view.getDataString());
		assertTrue(capture.isFinishing());
	}

	@Test
	public void theUserEntryOpensTheLoginPageAndClosesTheMenu() {
		openMenu();
		assertTrue(middleMargin() < 0);
		// The user entry opens the login page inside the shell and also closes the menu, which
		// brings the margin back to 0.
		shell.findViewById(R.id.relativelayout).performClick();
		AppTestSupport.idle();
		assertTrue(AppTestSupport.current(shell) instanceof LoginActivity);
		assertEquals("登录", text(R.id.title));
		assertEquals(0, middleMargin());
	}
}
