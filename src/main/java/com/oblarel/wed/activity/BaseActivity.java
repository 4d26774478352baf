/*
 * Hosts one child activity at a time inside an ActivityGroup and shows its window in the
 * layout_news_main container. Subclasses first fill infosorts from the row entries of R.xml.myxml
 * through initeViews, wire up the title-bar views and viewPager, and then call InitIntent, which
 * turns the launching intent's "First" extra into a jumpToPage call. jumpToPage sets which
 * title-bar views are visible, copies extras from the launching intent, starts the child through
 * the LocalActivityManager and puts the child's decor view into the container. The back key
 * returns to the first infosorts entry; on the home page it exits on a second press made before a
 * two-second timer resets isExit.
 */
package com.oblarel.wed.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.exception.CrashApplication;
import com.oblarel.wed.jiaoliu.ExchangeActivity;
import com.oblarel.wed.usercenter.LoginActivity;
import com.oblarel.wed.usercenter.PersonCenterActivity;
import com.oblarel.wed.usercenter.RegisterActivity;
import com.oblarel.wed.utility.InfoSort;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParserException;

public class BaseActivity extends ActivityGroup implements
		android.view.View.OnClickListener {
	/**
	 * Section rows parsed from R.xml.myxml in document order. InitIntent and onKeyDown pick rows
	 * by position: indexes 0 to 4 are the fixed sections and topic rows start at index 5.
	 */
	protected List<InfoSort> infosorts = new ArrayList<InfoSort>();
	Intent intent1=new Intent();
	/**
	 * Container that jumpToPage empties and then refills with the current child's decor view; it
	 * must be found before the first jump.
	 */
	public RelativeLayout rlNewsMain = null;

	public LinearLayout.LayoutParams params = null;
	public TextView title;
	private List<Activity> mList = new LinkedList<Activity>();
	public Intent intent = null;

	public View vNewsMain = null;
	public Boolean myflag=true;
	public int pagerIndex=0;
	// 标题栏
	public RelativeLayout layout_top;
	public ImageView iv_title;
	ImageView back_image;
	public ImageView iv_set;
	Intent getintent;
	InfoSort infoSort;
	/**
	 * Supplied by the subclass. InitIntent moves it to the page named by the "Second" extra, so it
	 * must be non-null whenever that extra is present.
	 */
	public MyViewPager viewPager = null;
	String notice = null;

	/**
	 * True between the first and second back press on the home page. hasTask records that the
	 * reset task has run.
	 */
	public Boolean isExit = false;
	public Boolean hasTask = false;
	Timer tExit = new Timer();
	public String url;
	int pos;
	/**
	 * Runs once, two seconds after the first home-page back press, and clears isExit so a later
	 * press starts over. A TimerTask can be scheduled only once, which is why onKeyDown checks
	 * hasTask before scheduling.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	/**
	 * Block ids of the last page opened. jumpToPage writes both on every call, and because they
	 * are static, every instance sees the latest values.
	 */
	public static String News_Blocks_id;
	static String Slide_Blocks_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this activity to CrashApplication's addActivity; onDestroy passes it to
		// finishActivity, so the two calls stay paired.
		CrashApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
         CrashApplication.getInstance().finishActivity(this);
		// Cancels the exit timer so a pending reset task cannot run after the activity is gone.
		tExit.cancel();
	}
	/**
	 * Only loads the section rows. It must run before InitIntent or onKeyDown, because both index
	 * infosorts directly.
	 */
	public void initeViews() {
		getXmlInfo();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The current id is the name that jumpToPage passed to startActivity, so it names the
			// page now shown, or is null if nothing was started.
			String name = this.getLocalActivityManager().getCurrentId();
			if (name != null) {
				if (name.equalsIgnoreCase("TopicProductActivity")||name.equalsIgnoreCase("首页")) {
					if (!isExit) {
						isExit = true;
						if (!hasTask) {
							// The timer is scheduled only while hasTask is false, so the single
							// TimerTask is never scheduled twice.
							tExit.schedule(task, 2000);
						}
					} else {
						// Second press: asks CrashApplication to exit, finishes this activity, and
						// then kills the process.
						CrashApplication.getInstance().AppExit();
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				} else {
					// On any page other than home, back does not leave the app; it reopens the
					// page of the first row. This needs infosorts to hold at least one row.
					jumpToPage(this.infosorts.get(0).getName(),
							this.infosorts.get(0).getType(),this.infosorts.get(0).getBid(), this.infosorts.get(0).getPptid(), this.infosorts.get(0).getWeburl());
				}
			}
		}
		// Returns false for every key, including back after it has been handled above.
		return false;
	}

	/**
	 * Returns the size of the default display in pixels, as reported by Display.
	 */
	public int getScreenWidth() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		return width;
	}

	public int getScreenHeight() {
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int height = display.getHeight();
		return height;
	}

	/**
	 * Dispatches on the launching intent's "First" extra. The caller must first fill infosorts and
	 * set layout_top, back_image, title, iv_title, iv_set and viewPager, because the branches read
	 * all of them.
	 */
	public void InitIntent() {
		getintent = getIntent();
		String str = getintent.getStringExtra("First");
		// Looked up before any jump, because jumpToPage clears this container at its end.
		rlNewsMain = (RelativeLayout) findViewById(R.id.layout_news_main);
		intent = new Intent();
		intent.putExtra("First", str);
		
		
		if(getintent.hasExtra("Second")){
			String second=getintent.getStringExtra("Second");
			
			// "Second" must be a decimal page index. A non-numeric value throws
			// NumberFormatException before any page opens.
			int pos=Integer.parseInt(second);
			this.viewPager.setCurrentItem(pos);
		}
		// The "First" extra is required: if it is missing, str is null and this call throws.
		if (str.equalsIgnoreCase("First")) {
			this.jumpToPage(this.infosorts.get(0).getName(),
					this.infosorts.get(0).getType(),this.infosorts.get(0).getBid(), this.infosorts.get(0).getPptid(), this.infosorts.get(0).getWeburl());
		} else if (str.equalsIgnoreCase("news")) {
			this.jumpToPage(this.infosorts.get(1).getName(),
					this.infosorts.get(1).getType(),this.infosorts.get(1).getBid(), this.infosorts.get(1).getPptid(), this.infosorts.get(1).getWeburl());
		}else if (str.equalsIgnoreCase("new2")) {
			// Uses the literal type "new2" and a null name, reusing the block ids of row 1.
			this.jumpToPage(null, "new2",this.infosorts.get(1).getBid(), this.infosorts.get(1).getPptid(), this.infosorts.get(1).getWeburl());
		}
		
		else if (str.equalsIgnoreCase("produce")) {
			this.jumpToPage(this.infosorts.get(2).getName(),
					this.infosorts.get(2).getType(),this.infosorts.get(2).getBid(), this.infosorts.get(2).getPptid(), this.infosorts.get(2).getWeburl());
		}else if (str.equalsIgnoreCase("produce2")) {
			this.jumpToPage(null, "produce2", this.infosorts.get(2).getBid(), this.infosorts.get(2).getPptid(), this.infosorts.get(2).getWeburl());
		}
		else if (str.equalsIgnoreCase("about")) {
			// An "id" extra replaces row 3's bid as the block id, and the id is also copied onto
			// the shared intent field.
			if(this.getintent.hasExtra("id")){
				intent.putExtra("id", getintent.getStringExtra("id"));
				this.jumpToPage(this.infosorts.get(3).getName(),
						this.infosorts.get(3).getType(),getintent.getStringExtra("id"), this.infosorts.get(3).getPptid(), this.infosorts.get(3).getWeburl());
			}
			else{
			this.jumpToPage(this.infosorts.get(3).getName(),
					this.infosorts.get(3).getType(),this.infosorts.get(3).getBid(), this.infosorts.get(3).getPptid(), this.infosorts.get(3).getWeburl());
			}
		} else if (str.equalsIgnoreCase("more")) {
			
			// The id and url checks are independent. With neither present, no page opens; with
			// both, jumpToPage runs twice and the second view replaces the first.
			if(getintent.hasExtra("id")){
				intent.putExtra("id", getintent.getStringExtra("id"));
				jumpToPage(this.infosorts.get(4).getName(),
						this.infosorts.get(4).getType(),getintent.getStringExtra("id"), this.infosorts.get(4).getPptid(), this.infosorts.get(4).getWeburl());
			}
			if(url!=null){
				intent.putExtra("url", url);
				jumpToPage(this.infosorts.get(4).getName(),
						this.infosorts.get(4).getType(),this.infosorts.get(4).getBid(), this.infosorts.get(4).getPptid(), this.infosorts.get(4).getWeburl());
			}
		
		} else if (str.equalsIgnoreCase("jiaoliu")) {
			this.jumpToPage("jiaoliu",
					"commcenter",null, null, null);
		} else if (str.equalsIgnoreCase("detail")) {
			this.jumpToPage(null, "detailactivity",null, null, null);
		} else if (str.equalsIgnoreCase("producedetail")) {
			this.jumpToPage(null, "producedetailactivity",null, null, null);
		}
		else if(str.equalsIgnoreCase("disdetail")){
			this.jumpToPage(null, "disdetailactivity", null, null, null);
		}
		else if (str.equalsIgnoreCase("topicproduce")) {

			String position = getintent.getStringExtra("position");
			
			// "position" is relative to the topic rows, so position "2" opens infosorts.get(7). A
			// missing or non-numeric value throws.
			int pos = Integer.parseInt(position);
			this.jumpToPage(this.infosorts.get(pos + 5).getName(),
					this.infosorts.get(pos + 5).getType(),this.infosorts.get(pos + 5).getBid(),
					this.infosorts.get(pos + 5).getPptid(), this.infosorts.get(pos + 5).getWeburl());
		}
		else if (str.equalsIgnoreCase("onepage")) {
			
			// Without "path", the onepage branch gets a null weburl and takes its no-URL path;
			// with it, the path is passed as weburl.
			if(!getintent.hasExtra("path")){
			
			this.jumpToPage("onepage",
					"onepage",null, null, null);
			}
			else{
				String weburl=getintent.getStringExtra("path");
				jumpToPage("onepage", "onepage",null,null,weburl);
			}
	
		}
		else if (str.equalsIgnoreCase("onepages")) {
			this.jumpToPage("onepage",
					"onepages",null, null,null );
		}
		else if(str.equalsIgnoreCase("register")){
			this.jumpToPage(null, "register", null, null, null);
		}
		else if(str.equalsIgnoreCase("login")){
			this.jumpToPage("login", "login", null, null, null);
		} else if(str.equalsIgnoreCase("UserManage")){
			this.jumpToPage("UserManage", "UserManage", null, null, null);
		} else
			this.jumpToPage(this.infosorts.get(0).getName(),
					this.infosorts.get(0).getType(),this.infosorts.get(0).getBid(), this.infosorts.get(0).getPptid(), this.infosorts.get(0).getWeburl());


	}

	/**
	 * Walks R.xml.myxml and builds one InfoSort per "row" start tag, reading attributes by
	 * position rather than by name. Each call appends, so calling it twice duplicates every row.
	 */
	public void getXmlInfo() {
		XmlResourceParser myXmlResourceParser = getResources().getXml(
				R.xml.myxml);
		try {
			while (myXmlResourceParser.getEventType() != XmlResourceParser.END_DOCUMENT) {

				if (myXmlResourceParser.getEventType() == XmlResourceParser.START_TAG) {
					if (myXmlResourceParser.getName().equals("row")) {
						this.infoSort = new InfoSort();
						this.infoSort.setName(myXmlResourceParser
								.getAttributeValue(0));
						this.infoSort.setType(myXmlResourceParser
								.getAttributeValue(1));
						this.infoSort.setBid(myXmlResourceParser
								.getAttributeValue(2));
						this.infoSort.setTitle(myXmlResourceParser
								.getAttributeValue(3));
						// The image path in attribute 4 is stored with the R.string.ipaddress
						// prefix, so imgurl is a full address, while attribute 6 is kept as given.
						this.infoSort.setImgurl(getString(R.string.ipaddress)
								+ myXmlResourceParser.getAttributeValue(4));
						this.infoSort.setPptid(myXmlResourceParser
								.getAttributeValue(5));
						this.infoSort.setWeburl(myXmlResourceParser.getAttributeValue(6));
						this.infoSort.setVersion(myXmlResourceParser.getAttributeValue(7));
						this.infosorts.add(this.infoSort);


					}
				} else if (myXmlResourceParser.getEventType() == XmlResourceParser.END_TAG) {
				} else if (myXmlResourceParser.getEventType() == XmlResourceParser.TEXT) {
				}
				myXmlResourceParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		myXmlResourceParser.close();

	}

	/**
	 * Each branch handles one page type: it sets the title-bar views, builds the child intent and
	 * starts the child under the id name. A null type throws. A type that matches no branch leaves
	 * vNewsMain as it was.
	 */
	public void jumpToPage(String name, String type, String bids,
			String pptids, String weburl) {
		Intent intent = new Intent();
		// Written before the branch runs, so the static ids always reflect this call, except where
		// a branch overwrites News_Blocks_id from an "id" or "onepageid" extra.
		News_Blocks_id=bids;
		Slide_Blocks_id=pptids;
		if (type.equalsIgnoreCase("firstpage")) {
			layout_top.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			iv_title.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.VISIBLE);
			String str = "First";
			intent.putExtra("First", str);
			intent.setClass(this, TopicProductActivity.class);
			// SINGLE_TOP together with the same id lets LocalActivityManager reuse an existing
			// child under that name instead of stacking a new one.
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		}
		else if (type.equalsIgnoreCase("news")) {
			layout_top.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			iv_set.setVisibility(View.GONE);
			title.setText(name);
			String str = "First";
			// The "Fresh" extra of the launching intent is forwarded unchanged; the log lines only
			// record whether it was present.
			if(getintent.hasExtra("Fresh")){
				intent.putExtra("Fresh", this.getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			}
			else{
				Log.i("Fresh", "no Fresh");
			}
			intent.putExtra("First", str);
			intent.setClass(this, TopicNews1.class);
			
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} else if (type.equalsIgnoreCase("new2")) {
			layout_top.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			iv_set.setVisibility(View.GONE);
			
			String str = "First";
			if(getintent.hasExtra("Fresh")){
				intent.putExtra("Fresh", this.getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			}
			else{
				Log.i("Fresh", "no Fresh");
			}
			if(getintent.hasExtra("id")){
				intent.putExtra("id", this.getintent.getStringExtra("id"));
				// The "id" extra replaces the static block id from row 1, and the "name" extra
				// becomes the title text.
				this.News_Blocks_id=this.getintent.getStringExtra("id");
				String newname=this.getintent.getStringExtra("name");
				title.setText(newname);
			}
			
			intent.putExtra("First", str);
			intent.setClass(this, TopicNews2.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		}
		else if(type.equalsIgnoreCase("commcenter")){
			layout_top.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			iv_set.setVisibility(View.GONE);
			String newname=name;
			// With a "bid" extra, both the bid and the title come from the launching intent, and
			// the title replaces the name argument.
			if(getintent.hasExtra("bid")){
				intent.putExtra("bid", this.getintent.getStringExtra("bid"));
				newname=this.getintent.getStringExtra("name");
				
			}
			
		
			title.setText(newname);
			intent.putExtra("name", newname);
			intent.setClass(this, ExchangeActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
			
			
		}
		
		
		else if (type.equalsIgnoreCase("produces")) {
			layout_top.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			iv_set.setVisibility(View.GONE);
			title.setText(name);
			String str = "First";
			if(getintent.hasExtra("Fresh")){
				intent.putExtra("Fresh", this.getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			}
			else{
				Log.i("Fresh", "no Fresh");
			}
			intent.putExtra("First", str);
			intent.setClass(this, ProduceActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} 
		
		else if(type.equalsIgnoreCase("produce2")){
			layout_top.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			iv_set.setVisibility(View.GONE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			String str = "First";
			if(getintent.hasExtra("Fresh")){
				intent.putExtra("Fresh", this.getintent.getStringExtra("Fresh"));
				Log.i("Fresh", "Fresh");
			}
			else{
				Log.i("Fresh", "no Fresh");
			}
			
			if(getintent.hasExtra("id")){
				intent.putExtra("id", this.getintent.getStringExtra("id"));
				this.News_Blocks_id=this.getintent.getStringExtra("id");
				String newname=this.getintent.getStringExtra("name");
				title.setText(newname);
			}
			
			intent.putExtra("First", str);
			intent.setClass(this, ProduceActivity2.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
			
			
		}
		
		
		else if (type.equalsIgnoreCase("onepage")) {
			iv_set.setVisibility(View.GONE);
			String newname=name;
			// A non-empty weburl hides the whole title bar and passes the address on. An empty or
			// null weburl falls through to the id-based path.
			if(weburl!=null&&!"".equalsIgnoreCase(weburl)){
				// Resets ZitianNewsActivity.isResume before the URL page starts; the onepages
				// branch does not do this.
				ZitianNewsActivity.isResume=false;
				layout_top.setVisibility(View.GONE);
				intent.putExtra("weburl", weburl);
			
			}
			else{
				layout_top.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			
			// "onepageid" overrides the static block id, and the child receives the "name" extra
			// in place of the name argument.
			if (getIntent().hasExtra("onepageid")) {
				News_Blocks_id=getIntent().getStringExtra("onepageid");
				
				newname = getintent.getStringExtra("name");
			}
			}
			
			intent.putExtra("name", newname);
			intent.setClass(this, AboutActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} 
		else if (type.equalsIgnoreCase("onepages")) {
			iv_set.setVisibility(View.GONE);
			String newname=name;
			if(weburl!=null&&!"".equalsIgnoreCase(weburl)){
				layout_top.setVisibility(View.GONE);
				
				intent.putExtra("weburl", weburl);
				
			
			}
			else{
				layout_top.setVisibility(View.GONE);
			back_image.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			if (getIntent().hasExtra("onepageid")) {
				News_Blocks_id=getIntent().getStringExtra("onepageid");
				newname = getintent.getStringExtra("name");
			}
			// Unlike onepage, the title text is set here, but only on the no-URL path.
			title.setText(newname);
			}
			intent.putExtra("name", newname);
			intent.setClass(this, AboutActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		} 

		else if (type.equalsIgnoreCase("producedetailactivity")) {
			layout_top.setVisibility(View.GONE);
			// Detail extras are copied only when "info" is present; otherwise
			// ProduceDetailActivity starts with none of them.
			if (getIntent().hasExtra("info")) {
				intent.putExtra("info", this.getintent.getStringExtra("info"));
				intent.putExtra("title", this.getintent.getStringExtra("title"));
				intent.putExtra("discuss", this.getintent
						.getStringExtra("discuss"));
				intent.putExtra("imagelurl", this.getintent
						.getStringExtra("imagelurl"));
				intent.putExtra("id", this.getintent.getStringExtra("id"));
				intent.putExtra("mykind", this.getintent
						.getStringExtra("mykind"));
				intent.putExtra("conabstract", this.getintent
						.getStringExtra("conabstract"));
				intent.putExtra("content", this.getintent 
						.getStringExtra("content"));
			}
			intent.setClass(this, ProduceDetailActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();

		}
		
		
		
		else if (type.equalsIgnoreCase("detailactivity")) {
			layout_top.setVisibility(View.GONE);

			if(this.getintent.hasExtra("notice")){
			this.notice=this.getintent.getStringExtra("notice");
			// The child receives only the literal flag "notice"; the actual value is kept in this
			// activity's notice field.
			intent.putExtra("notice", "notice");
			}
			intent.putExtra("info", this.getintent.getStringExtra("info"));
			intent.putExtra("title", this.getintent.getStringExtra("title"));
			intent.putExtra("discuss", this.getintent.getStringExtra("discuss"));
			intent.putExtra("imagelurl", this.getintent.getStringExtra("imagelurl"));
			intent.putExtra("id", this.getintent.getStringExtra("id"));
			intent.putExtra("mykind", this.getintent.getStringExtra("mykind"));
			intent.putExtra("conabstract", this.getintent.getStringExtra("conabstract"));
			if(getintent.hasExtra("name")){
				intent.putExtra("name", this.getintent.getStringExtra("name"));
			}
			intent.setClass(this, WebActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
		} 
		
		else if(type.equalsIgnoreCase("UserManage")){
			layout_top.setVisibility(View.GONE);
			// A "userid" extra refreshes all four user fields together; without it, values from an
			// earlier call are kept.
			if(getintent.hasExtra("userid")){
				this.userid=this.getintent.getStringExtra("userid");
				this.SentCost=this.getintent.getStringExtra("SentCost");
				this.telephone=this.getintent.getStringExtra("telephone");
				this.SentTime=this.getintent.getStringExtra("SentTime");
			}
			// A null or empty user id opens the login page with a visible title bar; otherwise
			// PersonCenterActivity receives the stored user fields.
			if(this.userid==null||this.userid.equalsIgnoreCase("")){
				layout_top.setVisibility(View.VISIBLE);
				back_image.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				iv_title.setVisibility(View.GONE);
				iv_set.setVisibility(View.GONE);
				title.setText("登录");
			  intent.setClass(this, LoginActivity.class);
			   vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
			}
			else{
				layout_top.setVisibility(View.GONE);
				
				intent.putExtra("userid", userid);
				intent.putExtra("SentCost", SentCost);
				intent.putExtra("telephone", telephone);
				intent.putExtra("SentTime", SentTime);
				intent.setClass(this, PersonCenterActivity.class);
				vNewsMain = getLocalActivityManager()
						.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
						.getDecorView();
			}
			
		}
		
		else if(type.equalsIgnoreCase("register")){
			layout_top.setVisibility(View.GONE);
			if(getintent.hasExtra("bid")){
				intent.putExtra("bid", this.getintent.getStringExtra("bid"));
			}
			if(getintent.hasExtra("findpassword")){
				intent.putExtra("findpassword", this.getintent.getStringExtra("findpassword"));
				
			}
			intent.putExtra("telephone", getintent.getStringExtra("telephone"));
			intent.setClass(this, RegisterActivity.class);
			vNewsMain = getLocalActivityManager()
					.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
					.getDecorView();
			
			
		}
		else if(type.equalsIgnoreCase("login")){
			layout_top.setVisibility(View.VISIBLE);
			back_image.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			iv_title.setVisibility(View.GONE);
			iv_set.setVisibility(View.GONE);
			title.setText("登录");
		    intent.setClass(this, LoginActivity.class);
		   vNewsMain = getLocalActivityManager()
				.startActivity(name, intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
				.getDecorView();
		}

		// Runs after every branch. If no branch matched, the previous vNewsMain is removed and
		// added back.
		rlNewsMain.removeAllViews();
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The container is looked up again before the add, so the view goes into whatever
		// currently has that id.
		rlNewsMain = (RelativeLayout) findViewById(R.id.layout_news_main);
		rlNewsMain.addView(vNewsMain, params);
	}

	/**
	 * User details kept between UserManage jumps; they start null and are set only from a "userid"
	 * launch.
	 */
	String userid,SentCost,telephone,SentTime;

	/** 网页请求定位时先问用户，用户允许才给这一次 */
	protected void askGeolocation(final String origin,
			final GeolocationPermissions.Callback callback) {
		// When hosted inside another activity group, the dialog is built on the parent activity;
		// otherwise it is built on this one.
		new AlertDialog.Builder(getParent() == null ? this : getParent())
				.setMessage(origin + " 请求获取您的位置")
				.setPositiveButton("允许", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The third argument false means the choice is not retained. Dismissing
						// the dialog without pressing a button invokes neither listener.
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				}).show();
	}
	}
