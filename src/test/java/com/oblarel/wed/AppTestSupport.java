package com.oblarel.wed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblarel.wed.activity.MainActivity;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.utility.CollectCach;
import com.oblarel.wed.utility.NewsProColInfoCach;
import com.oblarel.wed.utility.ProduceDetail;
import com.oblarel.wed.utility.TopicCach;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.Backend;

/** What the tests share: the backend stand-in, the app's start and a few view helpers. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/**
	 * Starts the backend stand-in on a copy of the demo data in dir, points the JVM's HTTP proxy
	 * at it, clears the app's in-memory caches and runs AsyncTasks on the calling thread.
	 */
	public static Backend startBackend(File dir) throws IOException {
		// Each run works on its own copy, so a test's edits to the data never reach the demo files
		// or other tests.
		copy(new File("stubs/backend/demo"), dir);
		Backend backend = Backend.start(dir, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		// The caches are static lists, so entries from an earlier test would otherwise stay and
		// shift what index 0 holds.
		CollectCach.clearAll();
		TopicCach.clearAll();
		NewsProColInfoCach.clearAll();
		ProduceDetail.clearAll();
		// AsyncTask work then runs inside execute on the calling thread, so its results are
		// already posted to the main looper and one idle delivers them.
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		return backend;
	}

	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		// from must be an existing directory; listFiles returns null otherwise and the loop
		// throws.
		for (File file : from.listFiles()) {
			File target = new File(to, file.getName());
			if (file.isDirectory()) {
				copy(file, target);
			} else {
				Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Starts the launcher as Android does and then the activity it starts. */
	public static ZitianNewsActivity launch() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return (ZitianNewsActivity) start(shadowOf(main).getNextStartedActivity());
	}

	/** Starts the activity an intent names, as Android would. */
	public static Activity start(Intent intent) {
		try {
			// The intent must name an explicit component; its class is loaded by name and must
			// extend Activity.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The condition is checked after each idle and before the deadline, so it gets one last
		// try past ten seconds; the 20 ms sleep lets other threads, such as picture loads, move
		// on.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}

	/** The page the shell embeds now. */
	public static Activity current(ZitianNewsActivity shell) {
		return shell.getLocalActivityManager().getCurrentActivity();
	}

	/** The texts of the shown TextViews under root, in layout order. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view is skipped together with its whole subtree, and TextViews with
		// empty text add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
