// Stand-in for the camera QR scanner screen: there is no camera here, so a picture
// picked from the gallery stands for the camera frame and is decoded with zxing.
// A web link opens in the browser; other text is shown on the screen.
package com.zf.myzxing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	private static final int REQUEST_PICK = 1;
	private static final String NOT_FOUND = "未发现二维码";

	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(32, 32, 32, 32);
		setContentView(textView);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			try {
				startActivityForResult(pick, REQUEST_PICK);
			} catch (ActivityNotFoundException e) {
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		String text = null;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			try {
				text = decode(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			text = null;
		} catch (OutOfMemoryError e) {
			text = null;
		}
		if (text == null) {
			textView.setText(NOT_FOUND);
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
				finish();
			} catch (ActivityNotFoundException e) {
				textView.setText(text);
			}
		} else {
			textView.setText(text);
		}
	}

	/** The text of the QR (or other) code in the picture, or null when there is none. */
	static String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(image, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
