/*
 * Lets the signed-in user change the nickname and profile picture shown in the user center.
 * onCreate reads the cached user record from CollectCach and the "filename" preferences. It shows
 * the saved nickname, or else the phone number, and the saved picture. A tap on the picture opens
 * SelectPicActivity. onActivityResult passes the chosen file to the system crop screen, and the
 * crop result goes to setPicToView, which writes a JPEG, uploads it through UploadUtil and stores
 * its path. save_info stores the nickname locally and, when online, sends it to the server before
 * closing the screen.
 */
package com.oblarel.wed.usercenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.oblarel.wed.ansyimageutil.FileManager;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.jiaoliu.SelectPicActivity;
import com.oblarel.wed.jiaoliu.UploadUtil;
import com.oblarel.wed.utility.CollectCach;
import com.oblarel.wed.utility.HttpDataUtils;
import com.oblarel.wed.utility.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Update_InfoActivity extends Activity implements UploadUtil.OnUploadProcessListener{
	 /**
	  * Preference file shared with setPicToView and save_info (keys "name" and "mypicPath") and
	  * read by UserCenterCollectListActivity for "telephone".
	  */
	 private static final String FILENAME = "filename";//本地的保留文件名称
     private ImageView head_pic;//头像
     private RelativeLayout back_layout;//背景
     private EditText  name;//用户名\昵称
     /**
      * Folder under external storage where setPicToView writes cropped pictures; it is created on
      * demand with mkdirs.
      */
     private String IMAGE_FILE_PATH =Environment.getExternalStorageDirectory().getAbsolutePath()+"/head_pic";// 获取本地保存功用户图像的地址
	protected static final int UPLOAD_FILE_DONE = 2; // 上传文件完成

	BitmapUtils bitmapUtils;
	BitmapDisplayConfig bigPicDisplayConfig;
    private String requestNameUrl;
    
    /**
     * Holds the path returned by the picture selector; the local of the same name in onCreate
     * shadows it.
     */
    private String mypicPath;
    // 上传进度框
	private ProgressDialog progressDialog;
    private String filePath;
    List<Map<String,String>> receiveDates=new ArrayList<Map<String,String>>();
	/**
	 * Built in onCreate and read by toUploadFile, so onCreate must run before any upload; being
	 * static, the latest instance's value is the one used.
	 */
	private static String requestURL;
    
	public static String picPath = null;  
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.update_my_info);

		// onCreate needs at least one cached record whose first entry has "userid" and
		// "telephone"; both the upload URL and the default nickname come from it.
		receiveDates=CollectCach.getCache(null);   //获取缓存的用户信息

	    requestURL = "http://api.service.example:8181/Default.aspx?type=UserHeadIco&appid="+getResources().getString(R.string.appsid)+"&user_id="+receiveDates.get(0).get("userid");//请求头像 服务器地址
	    progressDialog = new ProgressDialog(this);
		head_pic = (ImageView) findViewById(R.id.user_pic);//加载ImageView控件
		name = (EditText) findViewById(R.id.my_username);  //加载EditText控件
		back_layout = (RelativeLayout) findViewById(R.id.back_layout); //加载布局
		SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		String newname = sharedPrefrences.getString("name", "");//读取哪本地保留的用户上传过的名称
			// The empty default means no nickname was ever saved, so the phone number is shown
			// instead.
			if (newname!=null&&!newname.equalsIgnoreCase("")) {
				name.setText(newname);//如果已经有本地缓存，则加载该缓存
			}else{
				name.setText(receiveDates.get(0).get("telephone"));//没有本地缓存，则显示该用户的手机号
			}
		
		String mypicPath = sharedPrefrences.getString("mypicPath", "");//读取本地保留的头像路径
			// With no saved path nothing is loaded and head_pic keeps its layout image.
			if (mypicPath!=null&&!mypicPath.equalsIgnoreCase("")) {
				String mypath=FileManager.getSaveFilePath();
			    bitmapUtils =new BitmapUtils(Update_InfoActivity.this, mypath,0.5f);
				bitmapUtils.configThreadPoolSize(10);///设置并发
				bitmapUtils.configDiskCacheEnabled(true);
				bigPicDisplayConfig = new BitmapDisplayConfig();
				bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				// RGB_565 stores 2 bytes per pixel, and decoding is capped at the screen size,
				// which keeps the bitmap small.
				bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
				// Only .png or .jpg paths are displayed; setPicToView always saves .jpg, so its
				// paths pass this check.
				if (mypicPath.endsWith(".png")||mypicPath.endsWith(".jpg")) {
					BitmapLoadCallBack<ImageView> bitmapLoadCallBack=new SimpleBitmapLoadCallBack<ImageView>() {
						@Override
						public void onLoadStarted(ImageView container, String uri,
								BitmapDisplayConfig config) {
							super.onLoadStarted(container, uri, config);
						}
						@Override
						public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
								BitmapDisplayConfig config, BitmapLoadFrom from) {
							super.onLoadCompleted(container, uri, bitmap, config, from);
						}
					}; 
					bitmapUtils.display(head_pic, mypicPath,bigPicDisplayConfig,bitmapLoadCallBack);
				}else{
					head_pic.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_pic));
				}
			}	
	}
	/**
	 * 返回上层界面
	 * @param v
	 */
	public void back(View v) {
		Update_InfoActivity.this.finish();
	}
	
	/**
	 * 调用系统方法 进入头颖上传界面
	 * @param v
	 */
	public void up_head(View v) {
		// 进入修改头像界面
		Intent intent=new Intent(Update_InfoActivity.this,SelectPicActivity.class);
		// onActivityResult does not check this request code; it reacts to the "photo_path" extra
		// instead.
		startActivityForResult(intent, 555);//开始选择图系，在方法中结实头像选自于本地还是拍照后上传。
	}
	
	/**
	 * 保存昵称
	 * @param v
	 */
	public void save_info(View v) {
		back_layout.setVisibility(View.VISIBLE);//显示背景（图片加载时）
		String personInfo = name.getText().toString();
		SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefrences.edit();
		// An empty input stores "", so the next onCreate falls back to the phone number.
		if (personInfo!=null&&!personInfo.equalsIgnoreCase("")) { //如果name 输入框中内容不为空则执行putString方法
			name.setText(personInfo); //设置输入框中显示的内容
			editor.putString("name", personInfo); //加入配置文件，实现缓存
			editor.commit(); //文件提交
		}else{
			editor.putString("name","");
			editor.commit();
			personInfo = "";
		}
		
		if (NetUtil.isNetworkConnected(this)) { // 判断网络是否连接，如连接则在服务器上更新昵称
			// The nickname is URL-encoded so spaces and non-ASCII characters fit in the query
			// string; the response of getJsonData is not used here.
			requestNameUrl  = "http://api.service.example:8181/Default.aspx?type=UserManageNickModify&appid="+getResources().getString(R.string.appsid)+"&user_id="+receiveDates.get(0).get("userid")+"&Nickname="+URLEncoder.encode(personInfo); // URLEncoder 字符编码,将字符串转为浏览器看的懂的东西.
			HttpDataUtils.getJsonData(requestNameUrl); // 个人中心 昵称修改
		}
		// The screen closes whether or not the network call was made; offline, the nickname is
		// only saved locally.
		Update_InfoActivity.this.finish();
	}
	 //获取系统请求图像的返回。
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//返回码为 RESULT_OK 时，进行下面的操作。
    	super.onActivityResult(requestCode, resultCode, data);
	 	// Both results arrive here: the selector's result, which carries "photo_path" and leads to
	 	// the crop screen, and the crop result with request code 3, which carries the bitmap.
	 	if (resultCode == RESULT_OK) {
				try {
					// 获 转 存 手 机 本地 图像 的 文件 地址 ；
					if (data.hasExtra("photo_path")) {
						mypicPath = data.getStringExtra("photo_path");
						if (mypicPath != null) {
							File temp = new File(mypicPath);
							startPhotoZoom(Uri.fromFile(temp)); //修改图像尺寸,然后跳转到 setPicToView。
						}
				    }
						Log.i("DATA是否为空？", "DATA为===="+ data);//判断 data 是不是为空。
					
					if (requestCode == 3 && data != null) {//裁剪后返回
					setPicToView(data); //设置图像的显示，与进行头像上传。
					}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "头像设置失败", Toast.LENGTH_SHORT).show();
					}
		}
	}
     
	/**
	 * Asks for a 1:1 crop scaled to 150x150; return-data true makes the bitmap come back in the
	 * result's "data" extra, which setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) { //修改图像大小，然后调用 setPicToView
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
    private void setPicToView(Intent picdata) {
    		back_layout.setVisibility(View.VISIBLE);//显示背景
    		Bundle extras = picdata.getExtras();
    	if(extras != null){
			Bitmap bitmap = extras.getParcelable("data");
			FileOutputStream out = null;
			File file = new File(IMAGE_FILE_PATH);
			file.mkdirs();// 创建文件夹
			// Each crop gets a new file named by the current time in milliseconds, so earlier
			// pictures stay in the folder.
			filePath = IMAGE_FILE_PATH +"/"+System.currentTimeMillis()+".jpg";
			try {
				out = new FileOutputStream(filePath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);// 把数据写入文件
			} catch (Exception e) {
				e.printStackTrace();
				// A null path makes the finally block skip upload, display and saving the path.
				filePath = null;// 写入失败，不上传也不保存
				Toast.makeText(this, "头像设置失败", Toast.LENGTH_SHORT).show();
			} finally {
				try {
					// Upload, display and persistence run only after the JPEG is written; the
					// stored path is what onCreate shows next time.
					if (filePath != null) {
						toUploadFile(filePath);
						head_pic.setImageBitmap(BitmapFactory.decodeFile(filePath));
						SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPrefrences.edit();
						editor.putString("mypicPath",filePath);
						editor.commit();
					}
					back_layout.setVisibility(View.GONE);
					out.flush();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
	}
	/**
	 * 上传服务器
	 * @param filePath
	 */
	private void toUploadFile(String filePath) //function 图像上传服务器。
	{
		progressDialog.setMessage("正在上传文件...");
		// Only the last setMessage text stays on the dialog.
		progressDialog.setMessage("正在请求服务器上传...");
		progressDialog.setTitle("信息");
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setIndeterminate(true);
		progressDialog.setButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		// The file is sent under the field name "img" with op=img to requestURL, which carries the
		// app id and user id.
		String fileKey = "img";
		UploadUtil uploadUtil = UploadUtil.getInstance(); 
		// Registers this activity so onUploadDone can dismiss the progress dialog.
		uploadUtil.setOnUploadProcessListener(this); //设置监听器监听上传状态
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("op", "img");
		uploadUtil.uploadFile( filePath,fileKey, requestURL,params);
	}
	
	// 上传服务器响应回调
		@Override
		public void onUploadDone(int responseCode, String message) {
			// Closes the dialog that toUploadFile configured, whatever the response code.
			progressDialog.dismiss();
			Message msg = Message.obtain();
			msg.what = UPLOAD_FILE_DONE;
			msg.arg1 = responseCode;
			msg.obj = message;
		}
		@Override
		public void onUploadProcess(int uploadSize) {}
		@Override
		public void initUpload(int fileSize) {
		}
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){  
		    	
		    } else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
		    	
		    }
		}
}
