/*
 * Runs the whole app once: startBackend, launch, then a fixed wait. It then prints the shown texts
 * and, under native graphics, draws the decor view to a PNG; the backend stops in finally whatever
 * happens.
 */
package com.oblarel.wed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.oblarel.wed.activity.ZitianNewsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Backend;

/**
 * Starts the app on its host here (Robolectric): the backend stand-in on the demo data, then the
 * launcher as Android starts it. Prints the texts that show; with Robolectric's native graphics
 * (-Drobolectric.graphicsMode=NATIVE, not on Linux Arm) it also writes the screen to
 * target/start-app.png. Not part of the test suite: run it with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend backend = AppTestSupport.startBackend(new File("target/backend-data"));
		try {
			ZitianNewsActivity shell = AppTestSupport.launch();
			// The pictures arrive from their own threads.
			long end = System.currentTimeMillis() + 3000;
			// A fixed three seconds, idling every 50 ms, since no single condition marks the end
			// of the picture loads.
			while (System.currentTimeMillis() < end) {
				AppTestSupport.idle();
				Thread.sleep(50);
			}
			View root = shell.getWindow().getDecorView();
			System.out.println("Shown: " + AppTestSupport.texts(root));
			// Without native graphics no real pixels are drawn, so the run ends after printing.
			if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
				return;
			}
			// Sized from the decor view's laid-out width and height.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/start-app.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen written to target/start-app.png");
		} finally {
			backend.stop();
		}
	}
}
