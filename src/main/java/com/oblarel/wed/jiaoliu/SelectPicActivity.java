/*
 * One button starts the camera, which writes to a timestamped file on external storage whose path
 * is kept in photoPath; another opens the gallery picker. onActivityResult turns the reply into a
 * file path and returns it. Every reply, even a failed one, finishes the activity, so one launch
 * yields at most one picture.
 */
package com.oblarel.wed.jiaoliu;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.oblarel.wed.appbywta.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片：拍照或从相册选择。选好后以 RESULT_OK 返回，extra "photo_path" 为图片文件的路径。
 */
public class SelectPicActivity extends Activity {
	private static final int TAKE_PHOTO = 1;// 拍照
	private static final int PICK_PHOTO = 2;// 从相册选择
	Button btn_take_photo;
	Button btn_pick_photo;
	Button btn_cancel;
	private String photoPath;// 拍照保存的文件路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic);
		btn_take_photo = (Button) findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);

		btn_take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(Environment.getExternalStorageDirectory(),
						System.currentTimeMillis() + ".jpg");
				// Stored before the camera starts, because the camera's reply carries no path and
				// onActivityResult takes it from here.
				photoPath = file.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});

		btn_pick_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PICK_PHOTO);
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		// Anything but RESULT_OK, such as backing out of the camera, leaves path null and reports
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			if (requestCode == TAKE_PHOTO) {
				path = photoPath;
			} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
				Uri uri = data.getData();
				try {
					// 先从媒体库取图片的文件路径
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null) {
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// A missing DATA column or an empty cursor leaves path null and falls
						// through to the copy below.
						if (index != -1 && cursor.moveToFirst()) {
							path = cursor.getString(index);
						}
						cursor.close();
					}
					// 取不到时把图片内容复制到缓存目录的文件中
					if (path == null || path.equalsIgnoreCase("")) {
						// The copy is named by the current time in the app cache folder, so each
						// pick makes a new file.
						File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
						InputStream in = getContentResolver().openInputStream(uri);
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						out.close();
						in.close();
						path = file.getAbsolutePath();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the lookup or the copy reports cancel rather than a partial
					// path.
					path = null;
				}
			}
		}
		if (path != null) {
			Intent intent = new Intent();
			intent.putExtra("photo_path", path);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
