/*
 * Shows a swiping slideshow of news items for one block, with a row of indicator dots below it. On
 * create it fills the pager from rows cached in the local "slideshow" table, or shows one
 * placeholder page when there are none. If the network is up it starts DownloadTaskMain, which
 * fetches the JSON list, rewrites the cached rows and rebuilds the pager on the UI thread. A
 * runnable posted 8 seconds later cancels that task. Between onStart and onStop a scheduled
 * executor advances the page every autoTime seconds, and tapping a page opens WebActivity with the
 * selected item's fields.
 */
package com.oblarel.wed.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wed.ansyimage.ImageLoader;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.AsyncImageLoader;
import com.oblarel.wed.utility.DataHelper;
import com.oblarel.wed.utility.HttpDataUtils;
import com.oblarel.wed.utility.InfoSort;
import com.oblarel.wed.utility.NetUtil;
import com.oblarel.wed.utility.News;
import com.oblarel.wed.utility.NewsProColInfoCach;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicProductActivity extends BaseActivity {

	int picIndex = 0;
	/** 设置图片轮播速度 */
	int autoTime = 5;
	/** 当前选中的图片位置 */
	int nums;
	ViewPager viewPager;
	ViewGroup indicator;
	FrameLayout frameLayout;
	private ImageView imageView_1, imageView_2, imageView_3;
	private ArrayList<View> arrayList;
	private Handler handler = new Handler();
    ImageView imageview;
	private String slide = Slide_Blocks_id;
	/**
	 * Index that autoShow advances; it is written from the executor thread in autoShow and from
	 * the UI thread in onPageSelected.
	 */
	int currentItem;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * The most recently started download; runnable cancels whichever task is stored here when it
	 * fires.
	 */
	private DownloadTaskMain dsk;
    List<ImageView> logos;
	private TextView tvSlideTitle = null;
	MyListView mListView;
	View linear;
	/**
	 * Fields of the currently selected slide, filled by setposition; the click listener reads them
	 * only when tapped, so it uses the last selected item.
	 */
	String info, title, count_discuss, imagelurl, conabstract;

	String gid;
	boolean flag = false;
	private List<InfoSort> mData = new ArrayList<InfoSort>();
	int pos;
	/**
	 * Read from resources in onCreate and used by the background download as the apps_id query
	 * parameter.
	 */
	static String apps_id;
	/**
	 * Last list read from the cache or the download, possibly null; it may be reassigned from the
	 * background thread.
	 */
	List<News> imgNew;
	/**
	 * Set only from a non-empty imgNew, so while non-null it is what the pager pages, setposition
	 * and autoShow index into.
	 */
	List<News> imgNews;

	/**
	 * With a 720 by 1280 screen this holds "720&height=1280", which is appended after "width=" in
	 * each detail URL.
	 */
	String resolution;

	/**
	 * True while a download task is in flight, so onResume does not start a second one.
	 */
	boolean isread = false;
	boolean isBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_test);

		apps_id = getResources().getString(R.string.appsid);

		resolution = getScreenWidth() + "&height="+ getScreenHeight();

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		indicator = (ViewGroup) findViewById(R.id.indicator);
		// 读取主题图片缓存
		imgNew = readSqliteNewInfo("slideshow", slide, 1, null);
		if (imgNew != null && imgNew.size() != 0) {
			imgNews = imgNew;
			initPagerChild();
		} else {
            NonePic(R.drawable.gallery_default_img);
		}
        if (NetUtil.isNetworkConnected(this)) {
            dsk = new DownloadTaskMain();
            dsk.execute();
            // If the task has already finished when this fires, cancelling it has no effect.
            handler.postDelayed(runnable, 8000);
        } else {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        }
	}
	// 下载超时后取消任务
	public Runnable runnable = new Runnable() {
		@Override
		public void run() {
			dsk.cancel(true);
		}
	};

    /**
     * Builds a single page with the given drawable and one selected-style dot; imgNews stays null,
     * so autoShow does nothing and no click listener is attached.
     */
    private void NonePic(int id){
		logos = new ArrayList<ImageView>();
		arrayList = new ArrayList<View>();
		View view = getLayoutInflater().inflate(R.layout.page_view, null);
		imageview = (ImageView) view.findViewById(R.id.iv);
  		imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		imageview.setBackgroundDrawable(getResources().getDrawable(id));
		arrayList.add(view);
		ImageView image = new ImageView(this);
  		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setPadding(10, 10, 10, 10);
		indicator.removeAllViews();
		indicator.addView(image);
		logos.add(image);
		viewPager.setAdapter(new ViewPagerAdapter(arrayList));
		image.setImageResource(R.drawable.sy_da_sdd);
    }


	@Override
	protected void onResume() {
		// Starts a download only when no slide list has ever been loaded and no task is currently
		// running.
		if (imgNews == null && !isread) {
			dsk = new DownloadTaskMain();
			dsk.execute();
			handler.postDelayed(runnable, 8000);
		}
		super.onResume();
	}

	/**
	 * With nums = 1 and three dots, dot 1 gets sy_da_sdd and dots 0 and 2 get sy_dt_sdde.
	 */
	private void refreshShow() {
		for (int i = 0; i < logos.size(); i++) {
			ImageView image = logos.get(i);
			if (nums == i) {
				image.setImageResource(R.drawable.sy_da_sdd);
			} else {
				image.setImageResource(R.drawable.sy_dt_sdde);
			}
		}
	}

	/**
	 * pos must be a valid index into both imgNews and arrayList, which initPagerChild builds with
	 * the same length.
	 */
	public void setposition(int pos) {
		nums = pos;
		refreshShow();
		info = imgNews.get(pos).getCrawl_url();
		title = imgNews.get(pos).getTitle();
		count_discuss = imgNews.get(pos).getKindid().toString();
		gid = imgNews.get(pos).get_id().toString();
		imagelurl = imgNews.get(pos).getImageurl().toString();
		conabstract = imgNews.get(pos).getCon_abstract();

		// A fresh listener is attached to the page each time it is selected, replacing the
		// previous one.
		arrayList.get(pos).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The cache is emptied first, so the detail screen sees only this item's entries.
				NewsProColInfoCach.clearAll();

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", gid);
				map.put("info", info);
				map.put("title", title);
				map.put("discuss", count_discuss);
				map.put("imagelurl", imagelurl);
				map.put("conabstract", conabstract);
				map.put("mykind", "news");
				map.put("content", "");
				map.put("ultype", "0");
				NewsProColInfoCach.setCache(map);
				Intent intent = new Intent();
				intent.putExtra("First", "detail");
				intent.putExtra("info", info);
				intent.putExtra("title", title);
				intent.putExtra("discuss", count_discuss);
				intent.putExtra("id", gid);
				intent.putExtra("mykind", "First");
				intent.putExtra("Second", "0");
				intent.putExtra("imagelurl", imagelurl);
				intent.putExtra("conabstract", conabstract);
				intent.putExtra("ultype", "0");
				intent.putExtra("content", "");
				intent.setClass(TopicProductActivity.this, WebActivity.class);
				startActivity(intent);
			}
		});
	}

	public Runnable autoShow = new Runnable() {
		@Override
		public void run() {
			// Wraps around the pages. With 3 images the sequence is 0, 1, 2, 0. This runs on the
			// executor thread. Before any slide is loaded there is nothing to advance (a throw
			// here would end the schedule for good).
			if (imgNews == null) {
				return;
			}
			currentItem = (currentItem + 1) % imgNews.size();
			// The ViewPager must be changed on the UI thread, so the new index is handed over
			// through mhandler instead of being applied here.
			mhandler.obtainMessage().sendToTarget();
		}
	};

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		}
	};
	private ScheduledExecutorService scheduledExecutorService;

	@Override
	protected void onStart() {
		super.onStart();
		// A shut-down executor cannot be restarted, so each onStart creates a new one to match the
		// shutdown in onStop.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 每隔5秒钟切换一张图片
		scheduledExecutorService.scheduleWithFixedDelay(autoShow, autoTime, autoTime,
				TimeUnit.SECONDS);
	}

	@Override
	protected void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	/**
	 * Builds one page and one dot per imgNews entry. The adapter, the selection of page 0 and the
	 * page listener are reset on every pass of the loop; after the last pass the adapter holds all
	 * pages.
	 */
	public void initPagerChild() {
		logos = new ArrayList<ImageView>();
		indicator.removeAllViews();
		arrayList = new ArrayList<View>();
		// 设置页面
		for (int i = 0; i < imgNews.size(); i++) {
			View view = getLayoutInflater().inflate(R.layout.page_view, null);
			imageview = (ImageView) view.findViewById(R.id.iv);
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader mImageLoader = new ImageLoader(this);

			imageview.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.gallery_default_img));

			String ig_url = imgNews.get(i).getImageurl().toString();

			// URLs not ending in .png or .jpg get the bundled jxzm drawable and are never loaded.
			if (!ig_url.endsWith(".png") && !ig_url.endsWith(".jpg")) {
				imageview.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.jxzm));
			} else {
				try {
					// This one exact URL is replaced by the bundled qpsy drawable instead of being
					// loaded.
					if (ig_url
							.equalsIgnoreCase("http://www.example/images/slide.png")) {
						imageview.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.qpsy));
					} else {
						mImageLoader.DisplayImage(ig_url, imageview, false);
					}

				} catch (OutOfMemoryError e) {
					imageview.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.jxzm));
				}
			}
			arrayList.add(view);

			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setPadding(10, 10, 10, 10);
			indicator.addView(image);
			logos.add(image);

			viewPager.setAdapter(new ViewPagerAdapter(arrayList));
			setposition(0);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				public void onPageSelected(int position) {
					setposition(position);
					currentItem = position;
				}
			});
		}

	}

	/**
	 * Returns null when there is no content, when "Table" is missing, or on any exception. An
	 * empty array gives an empty list. An exception partway through leaves the rows inserted so
	 * far in the table while still returning null.
	 */
	private List<News> getJson(String apps_id, int page, String blocks_id,
			String lastdate) {
		JSONObject jsonObject;
		JSONArray jsonArray;
		List<News> list = new ArrayList<News>();
		try {
			String mydata = "http://api.example:8181/Default.aspx?type=new&apps_id="
					+ apps_id + "&blocks_id=" + blocks_id + "&page=" + page;
			// When given, lastdate is URL-encoded and sent as the "st" parameter.
			if (lastdate != null) {
				mydata += "&st=" + URLEncoder.encode(lastdate);
			}
			String content = HttpDataUtils.getJsonData(mydata);
			if (content != null) {
				jsonObject = new JSONObject(content);
				if (jsonObject.has("Table")) {
					String val = jsonObject.getString("Table");
					jsonArray = new JSONArray(val.toString());
					// Cached rows for this block are deleted before the new ones are inserted, so
					// a completed loop leaves the table matching the latest response.
					delSqliteNewInfo("slideshow", "blocks_id", blocks_id);
					JSONObject json_data;
					String[] values;
					for (int i = 0; i < jsonArray.length(); i++) {
						json_data = (JSONObject) jsonArray.get(i);
						// 插入数据库
						values = getNewsInfo(json_data);

						addSqliteNewInfo("slideshow", values);
						News news = new News();
						news.set_id(json_data.getInt("id"));
						news.setTitle(json_data.getString("title"));
						// The detail URL is built on the client from the screen size and the item
						// id; the same URL is stored in the crawl_url column through getNewsInfo.
						String mycrawl = "http://api.example:8282/163/NewsDetail.aspx?width="
								+ resolution + "&nid=" + json_data.getString("id");
						news.setCrawl_url(mycrawl);
						news.setCon_abstract(json_data.getString("abstract"));
						news.setUpdatetime(ToDateTime(json_data
								.getString("updatetime")));
						news.setCreatetime(ToDateTime(json_data
								.getString("createtime")));
						if (json_data.getString("imageurl") != null) {
							news.setImageurl(json_data.getString("imageurl"));
						}
						news.setKindid(Integer.parseInt(json_data
								.getString("kindid")));
						Log.i("test", "" + json_data.getInt("id"));
						list.add(news);
					}
				} else {
					list = null;
				}
			} else {
				list = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * Builds "delete from TABLE where key=myid" with myid unquoted; exceptions are printed and
	 * swallowed, and the helper is then left unclosed.
	 */
	public void delSqliteNewInfo(String TABLE_NAME, String key, String myid) {
		try {
			DataHelper dbHelper = new DataHelper(this);
			String sql = "delete from  " + TABLE_NAME + "  where  " + key + "="
					+ myid;
			dbHelper.deleteNews(sql);
			// 关闭SQLite数据库
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取新闻基本信息
	public String[] getNewsInfo(JSONObject object) {
		String[] values = new String[12];
		try {
			values[0] = object.getString("id");
			values[1] = object.getString("apps_id");
			values[2] = object.getString("blocks_id");
			values[3] = object.getString("block_name");
			values[4] = object.getString("title");
			values[5] = object.getString("abstract");

			values[6] = ToDateTime(object.getString("createtime"));
			values[7] = ToDateTime(object.getString("updatetime"));

			Log.i("updatetime", object.getString("updatetime"));

			if (object.getString("clicknumber") == null) {
				values[8] = "0";
			} else {
				values[8] = object.getString("clicknumber");
			}
			values[9] = object.getString("imageurl");
			String mycrawl = "http://api.example:8282/163/NewsDetail.aspx?width="
					+ resolution + "&nid=" + object.getString("id");
			values[10] = mycrawl;
			values[11] = object.getString("kindid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return values;
	}

	/**
	 * Reparses a slash-separated "yyyy/MM/dd HH:mm:ss" string and returns it in dash-separated
	 * "yyyy-MM-dd HH:mm:ss" form.
	 */
	public static String ToDateTime(String strdata) {
		SimpleDateFormat strFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat strFormat2 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = strFormat.parse(strdata);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		String resultTime = strFormat2.format(date);
		return resultTime;
	}

	/**
	 * The twelve placeholders are bound by position from values, so the array order must match the
	 * column list.
	 */
	public void addSqliteNewInfo(String TABLE_NAME, String[] values) {
		try {
			DataHelper dbHelper = new DataHelper(this);
			String sql = "insert into  "
					+ TABLE_NAME
					+ "(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,clicknumber,imageurl,crawl_url,kindid) values (?,?,?,?,?,?,?,?,?,?,?,?)";

			dbHelper.saveNewsInfo(sql, values);
			Log.i("addSqliteNewInfo", "添加成功");
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns rows for the block ordered newest createtime first, or null when there are no rows
	 * or any exception occurs. A non-numeric id, apps_id, blocks_id or kindid column therefore
	 * makes the whole read return null.
	 */
	public List<News> readSqliteNewInfo(String TABLE_NAME, String blocks_id,
			int messid, String[] values) {
		DataHelper dbHelper = new DataHelper(this);
		// 初始化返回结果
		List<News> infolist = new ArrayList<News>();
		News info = new News();
		String mysql = "";
		// 初始化游标
		Cursor cursor = null;
		try {
			// 字符串拼接
			mysql = "select * from  " + TABLE_NAME + " where blocks_id="
					+ blocks_id + "  order by  createtime desc";

			// 由DbHelper得到游标
			cursor = dbHelper.getNewsInfo(mysql, values);
			// 移动游标,解析游标集合结果
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					info = new News();
					info.set_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("_id"))));
					info.setApps_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("apps_id"))));
					info.setBlocks_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("blocks_id"))));
					info.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					info.setCreatetime(cursor.getString(cursor
							.getColumnIndex("createtime")));
					info.setUpdatetime(cursor.getString(cursor
							.getColumnIndex("updatetime")));
					info.setBlock_name(cursor.getString(cursor
							.getColumnIndex("block_name")));
					info.setClicknumber(cursor.getInt(cursor
							.getColumnIndex("clicknumber")));
					info.setImageurl(cursor.getString(cursor
							.getColumnIndex("imageurl")));
					info.setCrawl_url(cursor.getString(cursor
							.getColumnIndex("crawl_url")));
					info.setCon_abstract(cursor.getString(cursor
							.getColumnIndex("abstract")));
					info.setKindid(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("kindid"))));

					infolist.add(info);
					cursor.moveToNext();
				}
			} else {
				infolist = null;
			}

		} catch (Exception e) {
			infolist = null;
		}

		// 关闭游标
		if (cursor != null) {
			cursor.close();
		}
		// 关闭SQLite数据库
		dbHelper.close();
		return infolist;
	}

	public final class ViewHolder {
		public TextView discuss_tv;
		public TextView title, info, discuss;
		public ImageView img;
	}

	/**
	 * Downloads the slide list off the UI thread and rebuilds the pager only on success.
	 */
	class DownloadTaskMain extends AsyncTask<Integer, Integer, List<News>> {

		@Override
		protected void onPreExecute() {
			isread = true;
			super.onPreExecute();
		}

		protected List<News> doInBackground(Integer... pams) {

			// Runs on the background thread and writes imgNew directly; an empty result is
			// normalised to null.
			imgNew = getJson(apps_id, 1, slide, null);
			if (imgNew == null || imgNew.size() == 0) {
				imgNew = null;
			}
			return imgNew;
		}

		@Override
		protected void onCancelled() {
			// A cancelled task does not reach onPostExecute, so isread is cleared here to let
			// onResume retry.
			isread = false;

			super.onCancelled();
		}

		protected void onPostExecute(List<News> result) {
			imgNew = result;
			// On failure or an empty result, the cached or placeholder pages already shown stay in
			// place.
			if (imgNew != null && imgNew.size() != 0) {
				imgNews = imgNew;
				initPagerChild();
			}
			isread = false;
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pages are prebuilt views. instantiateItem adds the view at the given position and returns
	 * that view as the page key, and isViewFromObject matches by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(views.get(position));// 删除页卡
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the adapter keeps nothing across a restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
}
