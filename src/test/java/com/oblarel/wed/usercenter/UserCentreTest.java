package com.oblarel.wed.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.wed.AppTestSupport;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.jiaoliu.SelectPicActivity;
import com.oblarel.wed.utility.CollectCach;
import com.oblarel.wed.utility.TopicCach;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/** Login, register, find password, person centre, edit info, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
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

	/** The first view under root showing text. */
	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the 会员中心 nav row and returns the page it embeds. */
	private Activity memberPage() {
		((View) find(shell.findViewById(R.id.slideMenu), "会员中心").getParent()).performClick();
		AppTestSupport.idle();
		return AppTestSupport.current(shell);
	}

	private static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	/** Logs in on the login page; returns the shell it starts, or null. */
	private static ZitianNewsActivity logIn(Activity login, String telephone, String password) {
		type(login, R.id.login_telephone, telephone);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_button).performClick();
		AppTestSupport.idle();
		Intent next = shadowOf(login).getNextStartedActivity();
		return next == null ? null : (ZitianNewsActivity) AppTestSupport.start(next);
	}

	/** Submits the register / find-password page. */
	private static void submit(Activity page, String password, String repeat) {
		type(page, R.id.register_password, password);
		type(page, R.id.register_repassword, repeat);
		page.findViewById(R.id.register_submit).performClick();
		AppTestSupport.idle();
	}

	private SharedPreferences prefs() {
		return shell.getSharedPreferences("filename", 0);
	}

	private String users() throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), "users.tsv").toPath()),
				StandardCharsets.UTF_8);
	}

	private static String name(Activity personCentre) {
		return ((TextView) personCentre.findViewById(R.id.person_name)).getText().toString();
	}

	@Test
	public void memberRowOpensTheLoginPageWhileLoggedOut() {
		assertTrue(memberPage() instanceof LoginActivity);
		assertEquals("登录", ((TextView) shell.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void loginFillsTheCachesAndPrefsAndOpensThePersonCentre() {
		ZitianNewsActivity next = logIn(memberPage(), "13800000000", "123456");

		assertEquals("1", CollectCach.getCache(null).get(0).get("userid"));
		assertEquals("2026/01/05 10:00:00", CollectCach.getCache(null).get(0).get("SentTime"));
		assertEquals("13800000000", TopicCach.getCache(null).get(0).get("telephone"));
		assertEquals("1", prefs().getString("userid", ""));
		assertEquals("13800000000", prefs().getString("telephone", ""));
		Activity centre = AppTestSupport.current(next);
		assertTrue(centre instanceof PersonCenterActivity);
		assertEquals("演示用户", name(centre));
		assertEquals("演示用户", ((TextView) next.findViewById(R.id.nick)).getText().toString());
	}

	@Test
	public void registerANewTelephoneThenLogInWithIt() {
		Activity login = memberPage();
		type(login, R.id.login_telephone, "13900000001");
		login.findViewById(R.id.login_register).performClick();
		Activity register = AppTestSupport.current(
				(ZitianNewsActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity()));
		assertEquals("注册", ((TextView) register.findViewById(R.id.register_title)).getText().toString());

		submit(register, "abc123", "abc123");
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		ZitianNewsActivity loginShell = (ZitianNewsActivity) AppTestSupport.start(
				shadowOf(register).getNextStartedActivity());
		ZitianNewsActivity next = logIn(AppTestSupport.current(loginShell), "13900000001", "abc123");
		assertEquals("13900000001", name(AppTestSupport.current(next)));
	}

	@Test
	public void findPasswordSetsANewPasswordForAKnownTelephone() {
		Activity login = memberPage();
		type(login, R.id.login_telephone, "13800000000");
		login.findViewById(R.id.login_forget).performClick();
		Activity page = AppTestSupport.current(
				(ZitianNewsActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity()));
		assertEquals("找回密码", ((TextView) page.findViewById(R.id.register_title)).getText().toString());

		submit(page, "654321", "654321");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		ZitianNewsActivity loginShell = (ZitianNewsActivity) AppTestSupport.start(
				shadowOf(page).getNextStartedActivity());
		assertTrue(AppTestSupport.current(logIn(AppTestSupport.current(loginShell), "13800000000",
				"654321")) instanceof PersonCenterActivity);
	}

	@Test
	public void personCentreOpensEditInfoAndFavourites() {
		Activity centre = AppTestSupport.current(logIn(memberPage(), "13800000000", "123456"));
		centre.findViewById(R.id.person_update).performClick();
		assertEquals(Update_InfoActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		centre.findViewById(R.id.person_collect).performClick();
		assertEquals(UserCenterCollectListActivity.class.getName(),
				shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
	}

	/** Logs in and opens 修改资料. */
	private Activity editInfo() {
		Activity centre = AppTestSupport.current(logIn(memberPage(), "13800000000", "123456"));
		centre.findViewById(R.id.person_update).performClick();
		return AppTestSupport.start(shadowOf(centre).getNextStartedActivity());
	}

	@Test
	public void savingANicknameStoresItAndSendsIt() throws Exception {
		Activity edit = editInfo();
		assertEquals("演示用户", ((EditText) edit.findViewById(R.id.my_username)).getText().toString());
		type(edit, R.id.my_username, "小明");
		find(edit.getWindow().getDecorView(), "保存").performClick();

		assertEquals("小明", prefs().getString("name", ""));
		assertTrue(users().contains("\t13800000000\t123456\t小明\t"));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void headPictureIsPickedCroppedAndUploaded() throws Exception {
		Activity edit = editInfo();
		find(edit.getWindow().getDecorView(), "修改头像").performClick();
		Intent select = shadowOf(edit).getNextStartedActivityForResult().intent;
		Activity picker = AppTestSupport.start(select);
		assertTrue(picker instanceof SelectPicActivity);
		// The gallery answers with a picture the media store has no file path for.
		picker.findViewById(R.id.btn_pick_photo).performClick();
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		shadowOf(picker.getContentResolver()).registerInputStream(picture,
				new FileInputStream("stubs/backend/demo/images/n1.png"));
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent photo = shadowOf(picker).getResultIntent();
		String path = photo.getStringExtra("photo_path");
		assertEquals(new File("stubs/backend/demo/images/n1.png").length(), new File(path).length());

		shadowOf(edit).receiveResult(select, Activity.RESULT_OK, photo);
		Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888));
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, cropped);

		// The cropped picture is what shows and is kept, as a file inside head_pic.
		ImageView head = (ImageView) edit.findViewById(R.id.user_pic);
		assertEquals(150, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		File kept = new File(prefs().getString("mypicPath", ""));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "head_pic"), kept.getParentFile());
		assertTrue(kept.length() > 0);
		AppTestSupport.idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return users().contains("/images/u1_");
			}
		});
		String url = users().split("\t123456\t演示用户\t")[1].split("\t")[0];
		assertTrue(url, new File(folder.getRoot(), "images/" + url.substring(url.lastIndexOf('/') + 1)).isFile());
	}

	@Test
	public void logoutClearsTheLoginAndGoesBackToTheLoginPage() {
		Activity centre = AppTestSupport.current(logIn(memberPage(), "13800000000", "123456"));
		centre.findViewById(R.id.person_logout).performClick();

		assertTrue(CollectCach.getCache(null).isEmpty());
		assertTrue(TopicCach.getCache(null).isEmpty());
		assertFalse(prefs().contains("userid") || prefs().contains("telephone") || prefs().contains("name"));
		ZitianNewsActivity next = (ZitianNewsActivity) AppTestSupport.start(
				shadowOf(centre).getNextStartedActivity());
		assertTrue(AppTestSupport.current(next) instanceof LoginActivity);
		assertEquals("登录", ((TextView) next.findViewById(R.id.title)).getText().toString());
		assertEquals("立即登录", ((TextView) next.findViewById(R.id.nick)).getText().toString());
	}

	@Test
	public void loginWithAnEmptyFieldAsksForBoth() {
		assertNull(logIn(memberPage(), "13800000000", ""));
		assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWithAWrongPasswordIsRefused() {
		assertNull(logIn(memberPage(), "13800000000", "wrong"));
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(CollectCach.getCache(null).isEmpty());
		assertEquals("", prefs().getString("userid", ""));
	}

	@Test
	public void registerChecksTheFormBeforeAsking() throws Exception {
		Activity login = memberPage();
		login.findViewById(R.id.login_register).performClick();
		Activity register = AppTestSupport.current(
				(ZitianNewsActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity()));
		type(register, R.id.register_telephone, "13900000002");
		String before = users();

		submit(register, "abc123", "");
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		submit(register, "abc123", "abc124");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals(before, users());
	}

	@Test
	public void findPasswordForAnUnknownTelephoneIsRefused() {
		Activity login = memberPage();
		type(login, R.id.login_telephone, "13900000003");
		login.findViewById(R.id.login_forget).performClick();
		Activity page = AppTestSupport.current(
				(ZitianNewsActivity) AppTestSupport.start(shadowOf(login).getNextStartedActivity()));

		submit(page, "654321", "654321");
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
