/*
 * Runs the app's main screen: a paged menu built from infosorts, four entries per page, where each
 * entry either dials a tel: number or opens a jumpToPage target, plus a right-hand panel that
 * slides over the main layout for profile, cache clearing, about, version check and QR scanning.
 * onCreate builds the pages, then getSet binds views and click handlers, and getMAX_WIDTH measures
 * the panel once so the slide tasks have MAX_WIDTH. onResume refreshes the profile header from
 * shared preferences, and GetVersionTask fetches the server version at startup and passes it to
 * checkVersion. The back button and the back key follow one scheme: go back to the first entry and
 * page, close the panel, then exit on a second press within two seconds.
 */
package com.oblarel.wed.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.StatFs;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.oblarel.wed.ansyimage.ImageLoader;
import com.oblarel.wed.ansyimageutil.FileManager;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.exception.CrashApplication;
import com.oblarel.wed.utility.CollectCach;
import com.oblarel.wed.utility.HttpDataUtils;
import com.oblarel.wed.utility.InfoSort;
import com.zf.myzxing.CaptureActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZitianNewsActivity extends BaseActivity{
	private SharedPreferences sharedPrefrences;
	/**
	 * Pager page index, as a decimal string, saved when a menu entry is tapped; static, so it
	 * outlives this instance.
	 */
	public static String positions="0";
	/**
	 * Index of the tapped entry within infosorts, as a string; every return to the first entry
	 * sets it back to "0".
	 */
	public static String position="0";
	public String app_update_url;
	public float app_version;
	public float low_version;
	/**
	 * Static flag that onPause always sets to true; nothing in this class reads it.
	 */
	public static boolean isResume=true;
	String packageName;
	/**
	 * Installed versionCode as a float, filled by getCurrentVersion before any comparison in
	 * checkVersion; stays 0 if the package lookup throws.
	 */
	float local_version;
	String local_version_name;
	RelativeLayout relative;
	ImageView image;
	TextView tv;
	CircularImage headimage;
	TextView nick;
	BitmapUtils bitmapUtils;
	BitmapDisplayConfig bigPicDisplayConfig;
	String userHeadImg;
	String nickName;
	/**
	 * Runs the exit reset task below; onDestroy cancels it, which drops a pending reset.
	 */
	Timer tExit = new Timer();
	/**
	 * Runs two seconds after the first back press: it clears isExit so the next press only shows
	 * the prompt again, and sets hasTask so later presses no longer schedule it.
	 */
	TimerTask task = new TimerTask() {
	    @Override
	    public void run() {
	    isExit = false;
	    hasTask = true;
		}
	  };
	  LinearLayout layout_right;
	  RelativeLayout releativeguanyu;
	  RelativeLayout releativeupdate;
	  RelativeLayout releativezxing;
	  RelativeLayout releativedelte;
	  TextView titledelte;
	  /**
	   * Pixels moved per slide step; the sign passed to AsynMove or AsynMove1 picks the direction,
	   * and a value of zero would divide by zero in their step count.
	   */
	  private static final int SPEED =30;
	  LinearLayout menuLinerLayout;
	  private RelativeLayout layout_middle;
	  RelativeLayout relativelayout;
	  /** 内部存储文件名称*/
	  private final String FILENAME="filename";
	  /**
	   * Read from a string resource in onCreate; parsed as an int for the version query and
	   * inserted into the update URL.
	   */
	  static String apps_id;
	  View view;
	  private int window_width;
	  private RelativeLayout layout_middle_top;
	  List<Map<String, String>> receiveDate=new ArrayList<Map<String, String>>();
	  /**
	   * Milliseconds slept between slide steps, so a 10-step slide takes roughly 50 ms plus
	   * drawing time.
	   */
	  private static final int sleep_time=5;
	  /**里面包含了所有需要切换的布局视图**/
	  private ArrayList<View> menuViews = null;
	  /**viewpager的布局视图*/
	  private ViewGroup main = null;
      /**上一即下一选项对应的布局**/
	  private RelativeLayout imagePrevious = null, imageNext = null;
	  /**
	   * Every item view in page order, four per page, so entry i of infosorts uses
	   * menuList.get(i), which sits on page i/4 in slot i%4.
	   */
	  private ArrayList<View> menuList = null;
	  /**
	   * Number of entries on the last, partly filled page; stays 0 when the entry count divides by
	   * four.
	   */
	  int pos=0;
	  /**
	   * Pages needed for four entries each, rounded up; it is also the adapter's page count, since
	   * one row is built per page.
	   */
	  int menuPageCount=0;
	  /**
	   * Makes the pre-draw listener in getMAX_WIDTH do its work only on the first pass.
	   */
	  private boolean hasMeasured = false;
	  /**
	   * Width of the right-hand panel, measured at the first pre-draw; it bounds every slide and
	   * sets the number of slide steps.
	   */
	  private int MAX_WIDTH=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, since Android rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 获取屏幕的宽高 */
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		/* 获取LayoutInflater */
		LayoutInflater inflater = getLayoutInflater(); 
		menuViews = new ArrayList<View>();
		menuList=new ArrayList<View>();
		// From here on infosorts is read to size the pager and label the entries.
		initeViews();
		// Rounds the page count up: 8 entries give 2 full pages; 10 give 10/4+1 = 3 pages with pos
		// = 2 entries on the last one.
		if(infosorts.size()%4==0){
			menuPageCount=infosorts.size()/4;
		}else{
			menuPageCount=infosorts.size()/4+1;
			pos=infosorts.size()%4;
		}
		// Each call adds four views to menuList, so menuList ends up with 4*menuPageCount entries,
		// never fewer than infosorts.size(); the label loop below therefore stays in range.
		for(int i=0;i<menuPageCount;i++){
			menuViews.add(getSlideMenuLinerLayout(infosorts, screenWidth));
		}
		// Inflated with no parent and then set as content; getSet looks up its views with
		// findViewById, so it must come after this.
		main = (ViewGroup) inflater.inflate(R.layout.main, null);
        setContentView(main);
		
		getSet();
		// Must be set before GetVersionTask runs at the end of onCreate, which parses it into the
		// request.
		apps_id=getResources().getString(R.string.appsid);
		/**为左右切换按钮添加事件监听**/
		imagePrevious.setOnClickListener(new ImagePreviousOnclickListener());
		imageNext.setOnClickListener(new ImageNextOnclickListener());
		// The pager's pages are the rows already built in menuViews; the adapter only adds and
		// removes them.
		viewPager = (MyViewPager)main.findViewById(R.id.slideMenu);
		viewPager.setAdapter(new SlideMenuAdapter());
		viewPager.setOnPageChangeListener(new SlideMenuChangeListener());
		ImageLoader mImageLoader = new ImageLoader(this);
		for (int i = 0; i < infosorts.size(); i++) {
			// The panel's user entry becomes visible if any entry's type is UserManage, ignoring
			// case; nothing here hides it again.
			if(infosorts.get(i).getType().equalsIgnoreCase("UserManage")){
				relativelayout.setVisibility(View.VISIBLE);
			}
			// relative, image and tv are fields reused on every pass, so after the loop they point
			// at the last entry's views.
			relative=(RelativeLayout)menuList.get(i).findViewById(R.id.relative);
			image=(ImageView)menuList.get(i).findViewById(R.id.image);
			tv=(TextView)menuList.get(i).findViewById(R.id.tv);
			tv.setText(infosorts.get(i).getName());
			String myimageURL=infosorts.get(i).getImgurl();
			// The placeholder is set first so it shows while ImageLoader works, and it stays for
			// URLs ending in ".com" or "noimage.png".
			image.setImageResource(R.drawable.dh_liu);
			if(myimageURL.endsWith(".com")||myimageURL.endsWith("noimage.png")){
				image.setImageResource(R.drawable.dh_liu);
			}else{
				mImageLoader.DisplayImage(myimageURL, image,false);
			}
			 // A final copy of the loop index, captured by the click listener below.
			 final int num=i;//表示位置
			relative.setOnClickListener(new OnClickListener(){
            
            @Override
            public void onClick(View v) {
                // Saves the current page and entry index as strings before acting, so other code
                // reading these statics sees where the tap came from.
                positions=pagerIndex+"";
				position=num+"";
				// For type "tel" the entry's weburl is used as the number: a weburl of "12345"
				// becomes the URI "tel:12345", sent with ACTION_VIEW; every other type goes
				// through jumpToPage.
				if(infosorts.get(num).getType().equalsIgnoreCase("tel")){
					String callname=infosorts.get(num).getWeburl();
					Intent delintent = new Intent(Intent.ACTION_VIEW);
					delintent.setData(Uri.parse("tel:"+callname)); 
					startActivity( delintent);
				}else{
					jumpToPage(infosorts.get(num).getName(),infosorts.get(num).getType(),infosorts.get(num).getBid(),infosorts.get(num).getPptid(),infosorts.get(num).getWeburl());
				}
            }
        });
		}
		InitIntent();
		// Only the first cached record supplies the login fields; a null or empty cache leaves
		// them unchanged.
		receiveDate=CollectCach.getCache(null);
		if(receiveDate!=null&&receiveDate.size()!=0){
			userid=receiveDate.get(0).get("userid");
			telephone=receiveDate.get(0).get("telephone");
			SentCost=receiveDate.get(0).get("SentCost");
			SentTime=receiveDate.get(0).get("SentTime");
		}
		// The extras are added only when a telephone is known; onResume uses the same test to
		// decide whether the user counts as logged in.
		if(telephone!=null&&!telephone.equalsIgnoreCase("")){
			intent.putExtra("userid", userid);
			intent.putExtra("SentCost", SentCost);
			intent.putExtra("telephone", telephone);
			intent.putExtra("SentTime", SentTime);
		}
		 // The overlay covers the main layout while the panel is open; tapping it hides the
		 // overlay, slides the main layout back with AsynMove1 and hides the panel.
		 layout_middle_top.setOnClickListener(new OnClickListener() {

	            @Override
	            public void onClick(View arg0) {
	            	layout_middle_top.setVisibility(View.GONE);
	            	new AsynMove1().execute(SPEED*(-1));
	    			layout_right.setVisibility(View.GONE);
	            }
	        });
		// Runs on every creation; its onPostExecute calls checkVersion with a null title, so no
		// toast is shown when no update is found.
		new GetVersionTask().execute();
	}

	/**
	 * Builds one menu page as a horizontal row of four item views, sized for a quarter of
	 * layoutWidth each (720 pixels gives 180), and adds them to menuList in order.
	 */
	public View getSlideMenuLinerLayout(List<InfoSort> infosorts,int layoutWidth) {
        menuLinerLayout = new LinearLayout(this);
        menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams menuLinerLayoutParames = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        // Each item has weight 1.0, so the four items share the row's width.
        menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
        for (int i = 0; i <4; i++) {
            View view = getLayoutInflater().inflate(R.layout.layout_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(
            		layoutWidth/4, 30));
            menuLinerLayout.addView(view, menuLinerLayoutParames);
            // The order in which views are appended here is what lets onCreate map entry i to
            // menuList.get(i).
            menuList.add(view);
        }
        return menuLinerLayout;
    }
	 @Override
	 protected void onPause(){
		 super.onPause();
		 isResume=true;
	 }
	 @Override
	protected void onResume()
	{
		super.onResume();
		// The profile comes from the private preferences file named by FILENAME, using the keys
		// "name" and "mypicPath"; a missing key gives an empty string.
		sharedPrefrences=getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		 nickName=sharedPrefrences.getString("name", "");
		 userHeadImg=sharedPrefrences.getString("mypicPath", "");
		 // A non-empty telephone counts as logged in: the nickname is shown when present,
		 // otherwise the phone number.
		 if(telephone!=null&&!telephone.equalsIgnoreCase("")){
			 if(nickName!=null&&!nickName.equalsIgnoreCase("")){
				 nick.setText(nickName);
			 }else{
				 nick.setText(telephone);
			 }
			 // An empty image path keeps the default avatar; a non-empty one resets to the default
			 // first, so it shows while the loader works.
			 if(!userHeadImg.equalsIgnoreCase("")){
				 headimage.setImageResource(R.drawable.touxiang); 
				 String mypath = FileManager.getSaveFilePath();
					//用ANDROIDUTILS构建
					bitmapUtils = new BitmapUtils(this, mypath,0.5F);
					bitmapUtils.configThreadPoolSize(10);
					bitmapUtils.configDiskCacheEnabled(true);
					bigPicDisplayConfig = new BitmapDisplayConfig();
					// RGB_565 stores 2 bytes per pixel instead of 4, and the maximum size is
					// capped at the screen size, which keeps the decoded avatar small.
					bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
					bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(this));
					// Only paths ending in .png or .jpg are loaded; any other non-empty path keeps
					// the default avatar.
					if(userHeadImg.endsWith(".png")||userHeadImg.endsWith(".jpg")){
						// Both callbacks only delegate to the base class, so loading behaves as
						// with the default callback.
						BitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {

						    @Override
						    public void onLoadStarted(ImageView container, String uri, BitmapDisplayConfig config) {
						        super.onLoadStarted(container, uri, config);
						    }

						    @Override
						    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						        super.onLoadCompleted(container, uri, bitmap, config, from);
						    }
						};
						    bitmapUtils.display(headimage, userHeadImg, bigPicDisplayConfig, callback);
					}
			 }else{
				 headimage.setImageResource(R.drawable.touxiang); 
			 }
		 }else{
			 headimage.setImageResource(R.drawable.touxiang); 
			 // When logged out, the nickname slot shows a login prompt.
			 nick.setText("立即登录");
		 }
		 }
	/**
	 * Binds the title bar, pager arrows, slide panel and profile views, then sets up the settings
	 * and back buttons; onCreate calls it after setContentView and before it uses imagePrevious
	 * and imageNext.
	 */
	public void getSet(){
		layout_top=(RelativeLayout)findViewById(R.id.layout_top);//返回主页的顶部
		back_image=(ImageView)findViewById(R.id.image);//返回主页
		iv_set=(ImageView)findViewById(R.id.image_set);//设置按钮
		iv_title=(ImageView)findViewById(R.id.iv_title);//显示图片标题
		imagePrevious = (RelativeLayout) findViewById(R.id.ivPreviousButton);
		imageNext=(RelativeLayout)findViewById(R.id.ivNextButton);
		title=(TextView)findViewById(R.id.title);//用户输入标题
		//****************右拉**************************
		 layout_middle=(RelativeLayout)findViewById(R.id.layout_middle);//主页
		 layout_middle_top=(RelativeLayout)findViewById(R.id.layout_middle_top);//拦截主页
		 layout_right=(LinearLayout)findViewById(R.id.layout_right);//右拉
		 relativelayout=(RelativeLayout)findViewById(R.id.relativelayout);
		 headimage=(CircularImage)findViewById(R.id.headimage);
		 headimage.setImageResource(R.drawable.touxiang);
		 nick=(TextView)findViewById(R.id.nick);
		 releativeguanyu=(RelativeLayout)findViewById(R.id.releativeguanyu);
		 releativeupdate=(RelativeLayout)findViewById(R.id.releativeupdate);
		 releativezxing=(RelativeLayout)findViewById(R.id.releativezxing);
		 releativedelte=(RelativeLayout)findViewById(R.id.releativedelte);
		 titledelte=(TextView)findViewById(R.id.titledelte);
		 
		 iv_set=(ImageView)findViewById(R.id.image_set);
		// Registers the one-time measurement here, before any slide can run, so MAX_WIDTH is known
		// before the panel opens.
		getMAX_WIDTH();
		iv_set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// The size query replies asynchronously through PkgSizeObserver, which writes
					// cachesize.
					queryPacakgeSize(MainActivity. packageName);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Waits one second so the stats callback can arrive; if it has not, the label
				// shows whatever cachesize held before, 0 at first.
				showController.sendEmptyMessageDelayed(0, 1000);
				 RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_middle.getLayoutParams();
				 layout_right.setVisibility(View.VISIBLE);
				// A left margin of 0 or more means the panel is closed: AsynMove with -30 lowers
				// the margin step by step down to -MAX_WIDTH to open it, and the panel listeners
				// are bound only on this path; otherwise +30 slides it back.
				if(layoutParams.leftMargin >= 0){
					 new AsynMove().execute(SPEED*(-1));
					 releativedelte.setOnClickListener(ZitianNewsActivity.this);
					 releativeguanyu.setOnClickListener(ZitianNewsActivity.this);
					 releativeupdate.setOnClickListener(ZitianNewsActivity.this);
					 releativezxing.setOnClickListener(ZitianNewsActivity.this);
					 // The user entry goes to page 0 and the first position, opens the UserManage
					 // page and then slides the panel closed.
					 relativelayout.setOnClickListener(new OnClickListener() {
				            
				            @Override
				            public void onClick(View v) {
				            	  viewPager.setCurrentItem(0);
				                	pagerIndex=0;
				                	position="0";
				                	jumpToPage("UserManage","UserManage",null,null,null);
				                	new AsynMove().execute(SPEED);
				            }
				        });
					
				}else{
					new AsynMove().execute(SPEED);
				}
			}
		});
		back_image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The id of the embedded activity now shown; it is compared with the first entry's
				// name to tell whether the user is on the home entry.
				String name = getLocalActivityManager().getCurrentId();
				if (name != null) {
					if(name.equalsIgnoreCase(infosorts.get(0).getName())){
						// Order of back steps on the home entry: go back to page 0, then close an
						// open panel, then the two-press exit.
						if(pagerIndex!=0){
							viewPager.setCurrentItem(0);
		                	pagerIndex=0;
		                	position="0";
						}else{
						   if(layout_right.isShown()){
							   layout_right.setVisibility(View.INVISIBLE);
							   new AsynMove().execute(SPEED);
						   }else{
								   // The first press only shows a prompt; a second press before
								   // the timer task clears isExit exits the app.
								   if(!isExit){
									   isExit=true;
									   
									   Toast.makeText(ZitianNewsActivity.this, "再按一次返回键退出程序！", Toast.LENGTH_SHORT).show();
									   if(!hasTask) {
										   tExit.schedule(task, 2000);
									   }
								   }else{
									   // Closes everything registered with CrashApplication,
									   // finishes this activity, then ends the process.
									   CrashApplication.getInstance().AppExit();
									   finish();
									   android.os.Process.killProcess(android.os.Process.myPid());
									   finish();
									   System.exit(0);
								   }
						   }	
						}
					}else{
						viewPager.setCurrentItem(0);
	                	pagerIndex=0;
	                	position="0";
	                	jumpToPage(infosorts.get(0).getName(),infosorts.get(0).getType(),infosorts.get(0).getBid(),infosorts.get(0).getPptid(),infosorts.get(0).getWeburl());
					}
				}else{
					// With no current embedded activity, a non-null notice still leads back to the
					// first entry; otherwise this activity just finishes.
					if(notice != null){
						//如果不在应用中是从其他地方点进来再返回需要找到最初页
						pagerIndex=0;
		                viewPager.setCurrentItem(0);
		                position="0";
		            	jumpToPage(infosorts.get(0).getName(),infosorts.get(0).getType(),infosorts.get(0).getBid(),infosorts.get(0).getPptid(),infosorts.get(0).getWeburl());
					}else{
						finish();
					}
				}
			}
		});
	}
	
	 //==================================================================
	public void showDialog(Context context, int id) {

        // Only id 1, the cache-clearing confirmation, is handled; any other id shows nothing.
        switch (id) {
            case 1:
                AlertDialog.Builder build = new AlertDialog.Builder(context);
                build.setMessage("您确定清除缓存");
                // Not cancelable, so the dialog closes only through one of its two buttons.
                build.setCancelable(false);
                //为对话框添加一个正常按钮，并添加单击事件
                build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                    	// The label is reset to zero right after the request, without waiting for
                    	// the observer callback.
                    	clearsize(MainActivity.packageName);
                    	titledelte.setText("清除缓存(0.00B)");
                        dialog.dismiss();
                    }
                });
                build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        
                        dialog.dismiss();
                    }
                });
                build.show();
            break;
        }
    }
	 /**
	  * Returns the data partition's total size in bytes; blockSize is a long, so the product is
	  * computed in long arithmetic (1,000,000 blocks of 4096 bytes give 4,096,000,000).
	  */
	 private long getEnvironmentSize() {
			StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
			long blockSize = statFs.getBlockSize();
			return statFs.getBlockCount() * blockSize;
		}
    /**
     * Calls the hidden PackageManager method freeStorageAndNotify by reflection, passing one byte
     * less than the data partition's total size; the observer ignores the result, and any
     * reflection failure is only printed.
     */
    public void clearsize(String packagename){
		PackageManager pm = this.getPackageManager();
		// 反射得到隐藏方法 freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer)
		Method freeStorageAndNotify;
		try {
			freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", new Class[] {
			      Long.TYPE, IPackageDataObserver.class });
			Long freeStorageSize = Long
		             .valueOf(getEnvironmentSize() - 1L);
		    freeStorageAndNotify.invoke(pm, new Object[] { freeStorageSize, new IPackageDataObserver.Stub() {
                // 这个是一个回调接口，当清理完毕缓存数据时，会回调该方法
                    @Override
                    public void onRemoveCompleted(String packageName, boolean succeeded)
                            throws RemoteException {
                        
                        
                    }
		      
		   }
		 });
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	/** 此方法用来查询设置你的应用缓存 */
	private long cachesize;
	/**
	 * Looks up the hidden getPackageSizeInfo by reflection and calls it with a PkgSizeObserver; a
	 * null name does nothing, and failures are caught and printed here rather than thrown.
	 */
	public void queryPacakgeSize(String pkgName) throws Exception {
		if (pkgName != null) {
			PackageManager pm = getPackageManager();
			try {
				// 使用放射机制得到PackageManager类的隐藏函数getPackageSizeInfo
				Method getPackageSizeInfo = pm.getClass().getMethod(
						"getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);

				// 调用 getPackageSizeInfo 得到缓存大小，注意第一个参数是getPackageSizeInfo的参数，第二个参数是回调函数
				
				getPackageSizeInfo.invoke(pm, pkgName, new PkgSizeObserver());

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Created at field initialisation, so it is bound to the thread that constructs the activity;
	 * any message just redraws the label with the current cachesize.
	 */
	private Handler showController = new Handler() {
		// 显示查询到的缓存大小
		@Override
		public void handleMessage(Message msg) {

			titledelte.setText("清除缓存("
					+ formateFileSize(cachesize)+")");
		}
	};

	/** 内部类，用来获得缓存大小 */
	public class PkgSizeObserver extends IPackageStatsObserver.Stub {
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {

			// The cache size in bytes, kept for showController to display.
			cachesize = pStats.cacheSize;

		}
	}

	/** 把字节数转成可读的大小字符串 */
	private String formateFileSize(long size) {
		// Formats a byte count as a short readable string with a unit such as KB or MB.
		return Formatter.formatFileSize(this, size);
	}

@Override
public void onClick(View v) {
	// Dispatches taps on the panel entries by view id; getSet binds these entries to this listener
	// only when the panel opens.
	switch (v.getId()) {
	case R.id.releativedelte:
		showDialog(this, 1);
		break;
	case R.id.releativeguanyu:
		Intent intent = new Intent(this, GuanyuActivity.class);
        startActivity(intent);
		break;
	case R.id.releativeupdate:
		 // A non-null title makes checkVersion show a toast when there is no update, unlike the
		 // silent check at startup.
		 checkVersion("title");
		 break;
    case R.id.releativezxing:
    	 intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
		break;
	default:
		break;
	}
	}
//=======================================================
	/**
	 * Sliding Menu Implementation
	 */
	 //==================测量主页及侧滑菜单宽度===========================
		public void getMAX_WIDTH(){
			// Measures the layout once, just before the first draw, when layout_right already has
			// a real width.
			ViewTreeObserver viewTreeObserver = layout_middle.getViewTreeObserver();
			viewTreeObserver.addOnPreDrawListener(new OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					if(!hasMeasured){
						window_width =getWindowManager().getDefaultDisplay().getWidth();
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_middle.getLayoutParams();
						layoutParams.width=window_width;
						layout_middle.setLayoutParams(layoutParams);
						ViewGroup.LayoutParams rightLayoutParams = layout_right.getLayoutParams();
						// The panel's width becomes the slide distance; the main layout is fixed
						// to the screen width with a right margin of -MAX_WIDTH, so it keeps its
						// width while its left margin moves.
						MAX_WIDTH = layout_right.getWidth();
						layoutParams.width=window_width;
						    layoutParams.rightMargin = -MAX_WIDTH;
						    layout_middle.setLayoutParams(layoutParams);
					    rightLayoutParams.width = MAX_WIDTH;
					    layout_right.setLayoutParams(rightLayoutParams);
						// The listener stays registered, but from now on it only returns true,
						// which lets drawing go on.
						hasMeasured = true;
					}
					return true;
				}
			});
		}
		
		/**
		 * Slide task started from the overlay: it moves the main layout's left margin by the given
		 * step, rising to at most MAX_WIDTH/2 for positive steps and falling to no lower than 0
		 * for negative ones.
		 */
		class AsynMove1 extends AsyncTask<Integer, Integer, Void>{
			
			@Override
			protected Void doInBackground(Integer... params) {
				// Number of steps is MAX_WIDTH divided by the step size, rounded up: 300 with 30
				// gives 10, 310 gives 11, and a MAX_WIDTH of 0 gives no steps.
				int times;
				if (MAX_WIDTH % Math.abs(params[0]) == 0)
					times = MAX_WIDTH / Math.abs(params[0]);
				else
					times = MAX_WIDTH / Math.abs(params[0]) + 1;
				
				for (int i = 0; i < times; i++) {
					// publishProgress runs onProgressUpdate on the UI thread, and the sleep paces
					// the steps; the margin changes only happen there.
					publishProgress(params[0]);
					try {
						Thread.sleep(sleep_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@SuppressLint("NewApi")
			@Override
			protected void onProgressUpdate(Integer... values) {
				RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams ) layout_middle.getLayoutParams();
				if(values[0] > 0){
					layoutParams.leftMargin= Math.min(layoutParams.leftMargin + values[0], MAX_WIDTH/2);
					layout_middle_top.setVisibility(View.VISIBLE);
				}else{
					// From an open panel (left margin -MAX_WIDTH), the first step gives
					// max(-MAX_WIDTH-30, 0) = 0, so the main layout returns in one step.
					layoutParams.leftMargin = Math.max(layoutParams.leftMargin + values[0], 0);
					}
				layout_middle.setLayoutParams(layoutParams);
				// The overlay is given the same LayoutParams object, so it always matches the main
				// layout's margins and covers it.
				layout_middle_top.setLayoutParams(layoutParams);
			}
		}
		
		
		//異步拉動
		class AsynMove extends AsyncTask<Integer, Integer, Void>{
			
			@Override
			protected Void doInBackground(Integer... params) {
				int times;
				if (MAX_WIDTH % Math.abs(params[0]) == 0)
					times = MAX_WIDTH / Math.abs(params[0]);
				else
					times = MAX_WIDTH / Math.abs(params[0]) + 1;
				
				for (int i = 0; i < times; i++) {
					publishProgress(params[0]);
					try {
						Thread.sleep(sleep_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			@SuppressLint("NewApi")
			@Override
			protected void onProgressUpdate(Integer... values) {
				RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams ) layout_middle.getLayoutParams();
				if(values[0] > 0){
					layoutParams.leftMargin = Math.min(layoutParams.leftMargin + values[0], 0);
				}else{
					layoutParams.leftMargin = Math.max(layoutParams.leftMargin + values[0], -MAX_WIDTH);
					layout_middle_top.setVisibility(View.VISIBLE);
					}
				layout_middle.setLayoutParams(layoutParams);
				layout_middle_top.setLayoutParams(layoutParams);
			}
		}
		 
		 /**java 自定义的上一选项监听器**/
		 class ImagePreviousOnclickListener implements OnClickListener{
				@Override
				public void onClick(View v) {
					// onPageSelected then sets pagerIndex to the page the pager actually shows;
					// the arrows are hidden at the ends.
					pagerIndex --;
	                viewPager.setCurrentItem(pagerIndex);
				}
			}
		 /**java 自定义的下一 选项监听器**/
			class ImageNextOnclickListener implements OnClickListener{
				@Override
				public void onClick(View v) {
					pagerIndex ++;
					viewPager.setCurrentItem(pagerIndex);                   
				}
			}
		/**自定义的适配器**/
		class SlideMenuAdapter extends PagerAdapter{
			@Override
			public int getCount() {
				return menuViews.size();
			}
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView(menuViews.get(position));
			}
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(menuViews.get(position));
				// Returns the view itself, matching the identity test in isViewFromObject.
				return menuViews.get(position);
			}
			@Override
			public void restoreState(Parcelable state, ClassLoader loader) {
				
			}
			@Override
			public Parcelable saveState() {
				// No pager state is saved, so nothing is restored.
				return null;
			}
			@Override
			public void startUpdate(View container) {
				
			}
			@Override
			public void finishUpdate(View container) {
				
			}
		}
		//自定义的slidemenu页面切换后的监听器
		class SlideMenuChangeListener implements OnPageChangeListener {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// With 3 pages lastPage is 2: page 0 shows only Next, page 1 shows both arrows,
				// page 2 shows only Previous.
				int lastPage=menuViews.size()-1;
				pagerIndex = position;
				if(position >=0 && position<lastPage){
					imageNext.setVisibility(View.VISIBLE);
				}else{
					imageNext.setVisibility(View.INVISIBLE);
				}
				if(position>0 && position<=lastPage){
					imagePrevious.setVisibility(View.VISIBLE);
				}else{
					imagePrevious.setVisibility(View.INVISIBLE);
				}
			}
		}
			 @Override
			protected void onDestroy() {
				   super.onDestroy();
				   // Cancels the exit timer, so a pending isExit reset does not run after the
				   // activity is gone.
				   tExit.cancel();
			 		}
			 /**
			  * Fetches the server's version record in the background, then compares it on the UI
			  * thread and prompts for an update if one is due.
			  */
			 class GetVersionTask extends AsyncTask<Integer, Integer, String>{
		    	 private String jsonData;
		    	    private JSONObject jsonObject;
		    	
		    	  @Override
		    	  protected void onPreExecute() {
		    		  // Reads the installed version on the UI thread before the fetch, so
		    		  // local_version is set by the time onPostExecute compares.
		    		  getCurrentVersion();
		    		super.onPreExecute();
		    	}
				@Override
				protected String doInBackground(Integer... params) {
					// apps_id is parsed as an int for the query parameter.
					jsonData = HttpDataUtils.getJsonData("http://api3.vendor.example:8181/Default.aspx?type=app&id="+ Integer.parseInt(apps_id));
		           
					return jsonData;
				}
				   
					@Override
					protected void onCancelled() {
						super.onCancelled();
					}
					
					@Override
					protected void onPostExecute(String result) {
						try{
		    		   jsonData=result;
		           if(jsonData != null){
		          	 // Expects an object whose "Table" field is a string holding a JSON array;
		          	 // only the first element's "version" field is used.
		          	 jsonObject= new JSONObject(jsonData);
		          	JSONObject json_data = (JSONObject) new JSONArray(jsonObject.getString("Table")).get(0);
		               app_version = ToVersion(json_data.getString("version"));
		               low_version = ToVersion(json_data.getString("version"));
		               // The update URL is built from apps_id, not taken from the response.
		               app_update_url = "https://www.vendor.example/DownLoad/" + apps_id + "/apk";
		             }else{
		          	 // With no response, the server version is taken to equal the local one, so no
		          	 // update dialog appears.
		          	 app_version = local_version;
		          	 app_update_url = null;
		             }
		    	   }catch(Exception e){
		    		   e.printStackTrace();
		    		   app_version = local_version;
		        	   app_update_url = null;
		    	   } 
				checkVersion(null);
				super.onPostExecute(result);
					}
				}
				
				
			 /**
			  * Same fetch and parse as GetVersionTask, but blocking on the calling thread and not
			  * followed by a comparison.
			  */
			 public void getVersion(int id){
			    try{
			           String jsonData = HttpDataUtils.getJsonData("http://api3.vendor.example:8181/Default.aspx?type=app&id="+ id);
			           if(jsonData != null){   
			               JSONObject jsonObject= new JSONObject(jsonData);
			               JSONObject json_data = (JSONObject) new JSONArray(jsonObject.getString("Table")).get(0);
			               app_version = ToVersion(json_data.getString("version"));
			               low_version = ToVersion(json_data.getString("version"));
			               app_update_url = "https://www.vendor.example/DownLoad/" + apps_id + "/apk";
			               Log.i("version", "" + app_version);
			           }else{
			               app_version = local_version;
			               app_update_url = null;
			           }
			       }catch(Exception e){
			    	   e.printStackTrace();
			           app_version = local_version;
			           app_update_url = null;
			       } 
			    }
			  /**
			   * Checks low_version first, then app_version; when neither exceeds the local
			   * version, a non-null title shows an up-to-date toast instead of a dialog.
			   */
			  public void checkVersion(String title){
				  Log.i("app_version", "app_version"+app_version);
				  if(local_version < low_version){
					  AlertDialog.Builder alert=new AlertDialog.Builder(this);
		        	  alert.setTitle("软件升级").setMessage("您的软件低于最新版本，请及时升级")
		              .setPositiveButton("升级", new DialogInterface.OnClickListener() {
		                  @Override
		                  public void onClick(DialogInterface dialog, int which) {
		                      Uri uri = Uri.parse(app_update_url);
		                      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                      startActivity(intent);
		                      dialog.dismiss();
		                  
		                  }
		              })
		              .setNegativeButton("下次提醒", new DialogInterface.OnClickListener() {
		                  @Override
		                  public void onClick(DialogInterface dialog, int which) {
		                      dialog.dismiss();   
		                  }
		              }).show();
		        	  }
			  else if(local_version < app_version){
		        	AlertDialog.Builder alert=new AlertDialog.Builder(this);
		        	alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用.")
		            		.setPositiveButton("更新",
		            				new DialogInterface.OnClickListener() {
		            					public void onClick(DialogInterface dialog, int whichButton) {
		                		            Uri uri = Uri.parse(app_update_url);
		                				  Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		                			      startActivity(intent);
		                				  dialog.dismiss();
		                				}
		            				}) 
		            		.setNegativeButton("取消",
		                    			new DialogInterface.OnClickListener() {
		                    				public void onClick(DialogInterface dialog, int whichButton) {
		                    					dialog.dismiss();
		                    				}
		                    			});
		        	alert.create().show();
		        	}else if (title!=null){
		        		// Reached only from the manual check in the panel, which passes a title.
		        		Toast.makeText(this, R.string.isnewversion, Toast.LENGTH_LONG).show();
		            }
		           
			 }
			 //========================
			 @Override
			 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        	// Only the back key is handled; an embedded web view, if open, gets the first
	        	// chance to use it.
	        	if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        		String name = getLocalActivityManager().getCurrentId();
	        		if(AboutActivity.webView!=null){
	        			String url=AboutActivity.webView.getUrl();
	        			if(url!=null){
	        				// A URL ending in "api" clears the web history and reloads the start
	        				// page, consuming the key.
	        				if(url.endsWith("api")){
	        					AboutActivity.webView.clearHistory();
	        					AboutActivity.load();
	        					return true;
	        				}else{
	        					// Plugin pages with an appid follow the home-entry back scheme
	        					// directly, without the step that closes the panel, and always
	        					// consume the key.
	        					if(url.contains("appid")&&(url.contains("site.vendor.example/plugins"))){
	        						if (name != null) {
	                    				if(name.equalsIgnoreCase(infosorts.get(0).getName())){
	                    					if(pagerIndex!=0){
	                    						viewPager.setCurrentItem(0);
	                                        	pagerIndex=0;
	                                        	position="0";
	                        			}else if(!isExit){
	                        				      isExit=true;
	                        				      Toast.makeText(ZitianNewsActivity.this, "再按一次返回键退出程序！", Toast.LENGTH_SHORT).show();
	                        				      if(!hasTask) {
	                        					   tExit.schedule(task, 2000);
	                        				  }
	                        			 }else{
	                        				 finish();
	                        				 CrashApplication.getInstance().AppExit();
	                        				 android.os.Process.killProcess(android.os.Process.myPid());
	                        			 }
	                    				}else{
	                    					viewPager.setCurrentItem(0);
	    		                        	pagerIndex=0;
	    		                        	position="0";
	    		                	    	jumpToPage(infosorts.get(0).getName(),infosorts.get(0).getType(),infosorts.get(0).getBid(),infosorts.get(0).getPptid(),infosorts.get(0).getWeburl());
	                    				}
	                    			}else{
	                    				//从道本应用中的activity按返回键时如果是应用中，应直接返回到应用最初页面，
	                    				//不在应用中退出时应该回到之前路径，因此加判断
	                    					finish();
	                    			}
	                                return true;
	        					}else {
	        						// 如果 canGoBack 逐级返回上一界面
			                        if (AboutActivity.webView.canGoBack()) {
			                        	AboutActivity.webView.goBack();
			                        	return true;
			                        } 
	        					}
	        				}
	        			}
	        		}
	                // Same back sequence as the title-bar back button: page 0, then close the
	                // panel, then the two-press exit.
	                if (name != null) {
	                	if(name.equalsIgnoreCase(infosorts.get(0).getName())){
		        			if(pagerIndex!=0){
		        				viewPager.setCurrentItem(0);
		                       	pagerIndex=0;
		                       	position="0";
		        			}else if(layout_right.isShown()){
		        				layout_right.setVisibility(View.INVISIBLE);
		 					    new AsynMove().execute(SPEED);
		        			}else if(!isExit){
		        				isExit=true;
		        				Toast.makeText(ZitianNewsActivity.this, "再按一次返回键退出程序！", Toast.LENGTH_SHORT).show();
		        				if(!hasTask) {
		        					tExit.schedule(task, 2000);
		        				}
		        			}else{
		        				CrashApplication.getInstance().AppExit();
		        				finish();
		        				android.os.Process.killProcess(android.os.Process.myPid());
		        				finish();
		        				System.exit(0);
		        				 }
	                	}else{
		        				viewPager.setCurrentItem(0);
		                       	pagerIndex=0;
		                       	position="0";
		               	    	jumpToPage(infosorts.get(0).getName(),infosorts.get(0).getType(),infosorts.get(0).getBid(),infosorts.get(0).getPptid(),infosorts.get(0).getWeburl());
	                	}
	                }else{
	                	if(notice != null){
	                		//如果不在应用中是从其他地方点进来再返回需要找到最初页
	                		viewPager.setCurrentItem(0);
	    	                pagerIndex=0;
	    	                position="0";
	    	            	jumpToPage(infosorts.get(0).getName(),infosorts.get(0).getType(),infosorts.get(0).getBid(),infosorts.get(0).getPptid(),infosorts.get(0).getWeburl());
	                	}else{
	                	finish();
	                }
	                 
	            }
	            
	       }
			     // The general path above ends here, returning false to the caller.
			     return false;
			}
			/**
			 * Joins up to four dot-separated numeric parts after a leading "0" and parses the
			 * result as a float: "1.2.3" gives "0123" = 123.0 and "1.10" gives "0110" = 110.0; a
			 * non-numeric part throws, and both callers catch it.
			 */
			private float ToVersion(String version) {
		    	int[] intarray=new int[4]; 
		    	String temp="0";
		    	String[] array = version.split("\\.");//正则表达式
		    	for (int i = 0; i < array.length; i++) {
		    	   intarray[i]=Integer.parseInt(array[i]);
		    	   temp+=intarray[i];
		    	}
		    	float sversion = Float.parseFloat(temp);
		    	return sversion;
		    }
			/**
			 * Stores the installed versionCode (as a float), versionName and package name; on
			 * failure the fields keep their earlier values.
			 */
			public void getCurrentVersion() {
		        PackageManager packageManager = getPackageManager();
		        try {
		        PackageInfo  info = packageManager.getPackageInfo( getPackageName(), 0);
		        local_version = info.versionCode;
		        local_version_name = info.versionName;
		        packageName=info.packageName;
		        } catch (Exception e) {
		           e.printStackTrace();
		        }
		    }
}
