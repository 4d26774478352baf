/*
 * Shows a paged news list for one block, fetched as JSON from the news service. On create, if the
 * network is up, readTask loads page one in the background and installs it in a new adapter.
 * Scrolling to the last row starts a worker thread that bumps page, fetches the next page and
 * sends it to MyHandler, which appends it to mData on the main thread. Pull-to-refresh posts
 * MyThreadTou to the handler to check for newer items and reload page one. mData, page and
 * loadfinish are shared by the worker threads, the handler and the adapter, and loadfinish keeps
 * one page load in flight at a time.
 */
package com.oblarel.wed.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wed.ansyimage.BitmapCache1;
import com.oblarel.wed.ansyimage.ImageLoader;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.AsyncImageLoader;
import com.oblarel.wed.utility.DataHelper;
import com.oblarel.wed.utility.HttpDataUtils;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicNews2 extends BaseActivity {
	String Slideshow = "2"; // 是否要滚动图
	int state = 2; // 滚动图类型
	int picIndex = 0; // 自动切换的图片索引
	int autoTime = 5; // 自动切换的默认时间

	private ImageView imageView_1, imageView_2, imageView_3;
	String info, count_discuss, gid;
	String apps_id;
	String resolution;
	/**
	 * Page size read from resources in onCreate; it is sent as pagesize with every list request
	 * and used in the scroll page-count arithmetic.
	 */
	private int number;
	ImageView news_main_iv;
	Bitmap bitmap;
	String title;
	List<News> imgNews;
	/**
	 * Block id sent as blocks_id in every list and count request made by this screen.
	 */
	String listing = News_Blocks_id;
	private int page = 1; // 当前页
	Bitmap mDefautBitmap;
	private MyListView mListView;
	private final boolean msgFlag = true;
	List<News> nextnewses = new ArrayList<News>();
	/**
	 * True while another page may be requested; cleared when a load starts, set again when the
	 * page arrives, and left false after an empty or null page so loading stops.
	 */
	private boolean loadfinish = true;
	private String TAG = "TopicNews2";
	List<News> newses = new ArrayList<News>();
	News news = null;
	View linear;
	/**
	 * Footer row inflated once in onCreate, added to the list while a page loads and removed when
	 * the page arrives.
	 */
	LinearLayout linear_1;
	private Thread mainThread;
	int totalnum;
	private TextView tvSlideTitle, first_title;
	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	HashMap<String, Object> list = null;
	public MyAdapter adapter;
	/**
	 * Rows the adapter draws; replaced by readTask and MyThreadTou and appended to by the handler
	 * on message "4".
	 */
	private List<News> mData = new ArrayList<News>();
	/**
	 * First-page result of readTask; null when the request returned nothing, empty when the
	 * response had no rows.
	 */
	private List<News> newData = new ArrayList<News>();
	public List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private MyThreadTou threadTou;
	public MyHandler myHandler;
	public int index = 0;
	RelativeLayout back_layout;
	List<News> FData = new ArrayList<News>();
	/**
	 * First visible position saved when scrolling stops, restored after a page is appended so the
	 * list does not jump.
	 */
	int ListPos;
	FrameLayout frameLayout;
	private ArrayList<View> arrayList;
	ArrayList<View> pageViews;
	private boolean flag;

	private AsyncImageLoader asyncImageLoader;

	/**
	 * Waits one second off the main thread, then posts MyThreadTou to the handler and ends the
	 * refresh indicator; the posted runnable runs only after onPostExecute returns, so the
	 * indicator clears before the new-item check.
	 */
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {

		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					threadTou = new MyThreadTou();
					myHandler.post(threadTou);
					adapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}

			}.execute();
		}
	};

	public static String app_update_url;
	public static float app_version=0;
	public static float low_version=0;

	/**
	 * 列表点击事件
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {

			// List positions are shifted by one against mData, so the row at position 1 maps to
			// mData[0].
			if (position <= mData.size()) {

				String info = mData.get(position - 1).getCrawl_url().toString();
				String count_discuss = "0";
				String id = mData.get(position - 1).get_id().toString();
				String content = mData.get(position - 1).getContents();
				String ultype = mData.get(position - 1).getUIType();
				// Flag 0 marks a single article, which is opened in WebActivity with its fields;
				// any other flag opens ZitianNewsActivity with the item's URL and block name.
				if (Integer.parseInt(mData.get(position - 1).getFlag()) == 0) {
					String title;
					if (mData.get(position - 1).getTitle() != null
							&& !"".equalsIgnoreCase(mData.get(position - 1)
									.getTitle())) {
						title = mData.get(position - 1).getTitle().toString();
					} else {
						// An empty or null title is replaced by the literal "title" both in the
						// cache and in the extras.
						title = "title";
					}
					// The cache is emptied first so it holds only the entries of the item being
					// opened.
					NewsProColInfoCach.clearAll();
					HashMap<String, String> cacheMap = new HashMap<String, String>();
					String imagelurl = mData.get(position - 1).getImageurl()
							.toString();
					String conabstract = mData.get(position - 1).getCon_abstract();

					cacheMap.put("id", id);
					cacheMap.put("info", info);
					cacheMap.put("title", title);
					cacheMap.put("discuss", count_discuss);
					cacheMap.put("imagelurl", imagelurl);
					cacheMap.put("conabstract", conabstract);
					cacheMap.put("mykind", "news");
					cacheMap.put("content", content);
					cacheMap.put("ultype", ultype);
					NewsProColInfoCach.setCache(cacheMap);

					Intent intent = new Intent();
					intent.putExtra("First", "detail");
					intent.putExtra("info", info);
					intent.putExtra("title", title);
					intent.putExtra("discuss", count_discuss);
					intent.putExtra("id", id);
					intent.putExtra("mykind", "news");
					intent.putExtra("imagelurl", imagelurl);
					intent.putExtra("conabstract", conabstract);
					intent.putExtra("ultype", ultype);
					intent.putExtra("content", content);
					intent.putExtra("name", mData.get(position - 1).getBlock_name());
					// "Second" carries the static positions value of ZitianNewsActivity unchanged.
					intent.putExtra("Second", ZitianNewsActivity.positions);
					intent.setClass(TopicNews2.this, WebActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("First", "new2");
					intent.putExtra("info", info);
					intent.putExtra("discuss", count_discuss);
					intent.putExtra("id", id);
					intent.putExtra("mykind", "news");
					intent.putExtra("name", mData.get(position - 1).getBlock_name());
					intent.putExtra("Second", ZitianNewsActivity.positions);
					intent.setClass(TopicNews2.this, ZitianNewsActivity.class);
					startActivity(intent);
				}
			}

		}

	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_topic_news);

		apps_id = getResources().getString(R.string.appsid);
		// Holds the width, then "&height=" and the height, so appended after "width=" in a detail
		// URL it yields both parameters, e.g. width=720&height=1280.
		resolution = String.valueOf(getScreenWidth()) + "&height="
				+ String.valueOf(getScreenHeight());

		number = Integer.parseInt(getResources().getString(R.string.newscount));

		back_layout = (RelativeLayout) findViewById(R.id.back_layout);

		// Inflated without a parent so the same view can be added and removed as a footer many
		// times.
		linear_1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_foot, null);


		mListView = (MyListView) findViewById(R.id.myListView);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(listener);
		myHandler = new MyHandler();
		mListView.setonRefreshListener(refreshListener);
		mListView.setOnScrollListener(new ScrollListener());
		// The list gets no adapter here; readTask sets a fresh one once rows arrive, so until then
		// the list shows nothing.
		adapter = new MyAdapter(this);
		try {
			// When offline only a toast is shown and nothing is fetched, so the list stays empty
			// until a refresh.
			if (!NetUtil.isNetworkConnected(this)) {

				Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG)
						.show();
			} else {
				// back_layout covers the screen while the first page loads; readTask's
				// onPostExecute hides it whatever the outcome.
				back_layout.setVisibility(View.VISIBLE);

				new readTask().execute(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取httpjson
	private List<News> getJson(String apps_id, String blocks_id, boolean isNew) {
		// Reads the page and number fields, so callers must set page before calling. Returns null
		// only when the HTTP helper returns null, an empty list when the response has no "Table"
		// key or isNew is false, and the rows parsed so far if an exception stops the loop.
		List<News> newses = new ArrayList<News>();
		try {

			String ipaddress = "http://api.news-app.example:8181/Default.aspx?type=AppNewBlocks&apps_id="
					+ apps_id + "&blocks_id=" + blocks_id + "&page=" + page
					+ "&pagesize=" + number;
			String jsonData = HttpDataUtils.getJsonData(ipaddress);
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.has("Table")) {
					JSONArray array = new JSONArray(jsonObject.getString(
							"Table").toString());
					if (isNew) {
						for (int i = 0; i < array.length(); i++) {

							JSONObject json_data = (JSONObject) array.get(i);
							String newsInfo[] = getNewsInfo(json_data);
							news = new News();

							news.set_id(json_data.getInt("id"));
							news.setTitle(json_data.getString("title"));
							// Each item's detail URL is built from the screen size and the item
							// id, not taken from the response.
							news.setCrawl_url("http://api.news-app.example:8282/163/NewsDetail.aspx?width="
									+ resolution
									+ "&nid=" + json_data.getString("id"));
							if (json_data.getString("abstract") != null
									&& !"".equalsIgnoreCase(json_data
											.getString("abstract"))) {
								news.setCon_abstract(json_data
										.getString("abstract"));
							} else {
								news.setCon_abstract("");
							}
							// An empty updatetime falls back to createtime, so every item has an
							// update time, which MyThreadTou later sends as the newer-than marker.
							if (json_data.getString("updatetime") != null
									&& !"".equalsIgnoreCase(json_data
											.getString("updatetime"))) {
								news.setUpdatetime(ToDateTime(json_data
										.getString("updatetime")));

							} else {
								news.setUpdatetime(ToDateTime(json_data
										.getString("createtime")));
							}
							news.setCreatetime(ToDateTime(json_data
									.getString("createtime")));

							if (json_data.getString("imageurl") != null) {
								news.setImageurl(json_data.getString("imageurl"));
							}
							// An empty kindid becomes 0; any other value is parsed as an integer.
							if ("".equalsIgnoreCase(json_data
									.getString("kindid"))
									|| json_data.getString("kindid")==null) {
								news.setKindid(0);

							} else {
								news.setKindid(Integer.parseInt(json_data
										.getString("kindid")));
							}
							// An empty block_name is stored as an empty string; rows with a
							// non-zero flag show this name as their title.
							if ("".equalsIgnoreCase(json_data
									.getString("block_name"))
									|| json_data.getString("block_name") == null) {
								news.setBlock_name("");

							} else {
								news.setBlock_name(json_data
										.getString("block_name"));
							}

							news.setPrent_id(json_data.getString("prent_id"));
							news.setFlag(json_data.getString("flag"));
							news.setContents(json_data.getString("contents"));
							news.setUIType(json_data.getString("UIType"));
							news.setIstop(json_data.getString("IsTop"));

							newses.add(news);

						}
					}

				}
			} else {
				newses = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newses;

	}

	/**
	 * Builds the query from whichever arguments are non-null, in order type, apps_id, blocks_id,
	 * st, with st URL-encoded; e.g. ("new", "5", "9", null) gives
	 * ...?type=new&apps_id=5&blocks_id=9. Returns the pagecount field of the first row of Table1,
	 * or "0" on a null response or any failure.
	 */
	public static String getNewsCount(String type, String apps_id,
			String blocks_id, String st) {
		String newsCount = "0";
		String ipaddress = "http://api.news-app.example:8181/Default.aspx?";
		if (type != null) {
			ipaddress += "type=" + type;
		}
		if (apps_id != null) {
			ipaddress += "&apps_id=" + apps_id;
		}
		if (blocks_id != null) {
			ipaddress += "&blocks_id=" + blocks_id;
		}
		if (st != null) {

			ipaddress += "&st=" + URLEncoder.encode(st);
		}
		try {
			String jsonData = HttpDataUtils.getJsonData(ipaddress);
			Log.i("jsonData", "jsonData:" + jsonData);
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray array = new JSONArray(jsonObject
						.getString("Table1").toString());
				JSONObject json_data = (JSONObject) array.get(0);
				newsCount = json_data.getString("pagecount");
			} else {
				newsCount = "0";
			}

		} catch (Exception e) {
			newsCount = "0";
			e.printStackTrace();
		}
		return newsCount;
	}

	/**
	 * Flattens one JSON item into 17 strings whose order matches the columns of the insert in
	 * addSqliteNewInfo, index 0 being id and 16 IsTop. If a key is missing the JSONException
	 * leaves that slot and all later ones null.
	 */
	public String[] getNewsInfo(JSONObject jsonObject) {
		String newsInfo[] = new String[17];

		try {
			newsInfo[0] = jsonObject.getString("id");
			newsInfo[1] = jsonObject.getString("apps_id");
			newsInfo[2] = jsonObject.getString("blocks_id");
			newsInfo[3] = jsonObject.getString("block_name");
			newsInfo[4] = jsonObject.getString("title");
			newsInfo[5] = jsonObject.getString("abstract");
			newsInfo[6] = ToDateTime(jsonObject.getString("createtime"));
			if (jsonObject.getString("updatetime") != null
					&& !"".equalsIgnoreCase(jsonObject.getString("updatetime"))) {
				// Same fallback as getJson: an empty updatetime is replaced by createtime.
				newsInfo[7] = ToDateTime(jsonObject.getString("updatetime"));
			} else {
				newsInfo[7] = ToDateTime(jsonObject.getString("createtime"));
			}
			Log.i("updatetime", jsonObject.getString("updatetime"));

			// A null clicknumber is stored as "0".
			if (jsonObject.getString("clicknumber") == null) {
				newsInfo[8] = "0";
			} else {
				newsInfo[8] = jsonObject.getString("clicknumber");
			}
			newsInfo[9] = jsonObject.getString("imageurl");
			// Slot 10 holds the detail URL built from the screen size and id, matching the
			// crawl_url column.
			newsInfo[10] = "http://api.news-app.example:8282/163/NewsDetail.aspx?width="
					+ resolution + "&nid=" + jsonObject.getString("id");
			if ("".equalsIgnoreCase(jsonObject.getString("kindid"))
					|| jsonObject.getString("kindid")==null) {
				newsInfo[11] = "0";

			} else {
				newsInfo[11] = jsonObject.getString("kindid");
			}

			newsInfo[12] = jsonObject.getString("prent_id");
			newsInfo[13] = jsonObject.getString("flag");
			newsInfo[14] = jsonObject.getString("contents");
			newsInfo[15] = jsonObject.getString("UIType");
			newsInfo[16] = jsonObject.getString("IsTop");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newsInfo;

	}

	// 数据库保存数据
	public void addSqliteNewInfo(String tablename, String[] newsInfo) {
		// Opens a DataHelper for the single insert and closes it afterwards; newsInfo must hold
		// exactly 17 values, one per placeholder, in the column order listed.
		try {
			DataHelper dbHelper = new DataHelper(this);
			String str = "insert into  "
					+ tablename
					+ "(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,clicknumber,imageurl,crawl_url,kindid,prent_id,flag,contents,ultype,istop) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			dbHelper.saveNewsInfo(str, newsInfo);
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every row of the table belonging to the given block.
	 */
	public void delSqliteNewInfo(String tablename, String blocks_id) {
		try {
			DataHelper dbHelper = new DataHelper(this);
			String str = "delete from  " + tablename + "  where  blocks_id="
					+ blocks_id;
			dbHelper.deleteNews(str);
			Log.i("addSqliteNewInfo", "删除成功");
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 读取数据库
	public List<News> readSqliteNewInfo(String tablename, String blocks_id,
			int pageCount, int exNewsCount, String[] newsInfo, String item, int istop) {
		// Selects rows whose column item equals blocks_id and whose flag equals istop, newest
		// updatetime first; the stored yyyy-MM-dd HH:mm:ss strings sort in time order as text.
		DataHelper dbHelper = new DataHelper(this);

		List<News> newses = new ArrayList<News>();
		Cursor cursor = null;
		News news = new News();

		try {
			String mysql = "select * from  " + tablename + "  where  " + item
					+ "=" + blocks_id + "   and  flag=" + istop
					+ "  order by  updatetime desc";
			cursor = dbHelper.getNewsInfo(mysql, newsInfo);

			// No matching rows and any exception both give null, so callers cannot tell an empty
			// result from a failure.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {

					news = new News();
					news.set_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("_id"))));
					news.setApps_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("apps_id"))));
					news.setBlocks_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("blocks_id"))));
					news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					news.setCreatetime(cursor.getString(cursor
							.getColumnIndex("createtime")));
					news.setUpdatetime(cursor.getString(cursor
							.getColumnIndex("updatetime")));
					news.setBlock_name(cursor.getString(cursor
							.getColumnIndex("block_name")));
					news.setClicknumber(cursor.getInt(cursor
							.getColumnIndex("clicknumber")));
					news.setImageurl(cursor.getString(cursor
							.getColumnIndex("imageurl")));
					news.setCrawl_url(cursor.getString(cursor
							.getColumnIndex("crawl_url")));
					news.setCon_abstract(cursor.getString(cursor
							.getColumnIndex("abstract")));
					news.setKindid(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("kindid"))));
					news.setPrent_id(cursor.getString(cursor
							.getColumnIndex("prent_id")));
					news.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
					news.setContents(cursor.getString(cursor
							.getColumnIndex("contents")));
					news.setUIType(cursor.getString(cursor
							.getColumnIndex("ultype")));
					news.setBlock_name(cursor.getString(cursor
							.getColumnIndex("block_name")));
					news.setIstop(cursor.getString(cursor
							.getColumnIndex("istop")));

					newses.add(news);
					cursor.moveToNext();
				}

			} else {
				newses = null;
			}
		} catch (Exception e) {
			newses = null;
		}

		// The cursor and the helper are closed on every path, including after an exception.
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();
		return newses;

	}

	// 将 yyyy/MM/dd 格式的日期转换为 yyyy-MM-dd 格式
	public static String ToDateTime(String datetime) {

		// Parses the slash form with its time of day and reformats it with dashes; an input
		// lacking the time part does not match the first pattern.
		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		Date result = null;
		try {

			result = formatter1.parse(datetime);

		} catch (ParseException e) {

			e.printStackTrace();
		}
		return formatter.format(result);
	}

	// 集合滚动事件
	private class ScrollListener implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Loading more is attempted only while the network is connected; the first visible
			// index is also published to MyListView for its pull handling.
			if (NetUtil.isNetworkConnected(TopicNews2.this)) {
				MyListView.firstItemIndex = firstVisibleItem;
				int lastItemid = mListView.getLastVisiblePosition();
				// Fires when the last visible row is the last item of a non-empty list.
				if ((lastItemid + 1 == totalItemCount && totalItemCount > 0)) {
					int pageCount;
					// Ceiling of totalItemCount over number: 20 items with number 10 give 2, 21
					// give 3.
					if (totalItemCount % number == 0) {
						pageCount = totalItemCount / number;
					} else {
						pageCount = totalItemCount / number + 1;
					}
					// loadfinish is cleared before the thread starts, so repeated scroll callbacks
					// start no second load until the handler sets it back.
					if (loadfinish) {
						loadfinish = false;
						mListView.addFooterView(linear_1);
						mainThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
									// page is raised before the request, so getJson asks for the
									// next page; a first scroll to the bottom asks for page 2.
									page++;

									nextnewses = getJson(
											apps_id,
											listing,
											true);

									// The result goes to the handler as message "4"; a null list
									// here means the request failed.
									Message msg = new Message();
									Bundle b = new Bundle();

									String msglist = "4";

									b.putString("rmsg", msglist);
									b.putSerializable("datalist",
											(ArrayList<News>) nextnewses);
									msg.setData(b);
									myHandler.sendMessage(msg);

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
						mainThread.start();
					}
				}
			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

				// Saved only when scrolling stops, so the handler restores the last settled
				// position.
				ListPos = mListView.getFirstVisiblePosition();
			}
		}

	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	/**
	 * Sends "1", waits five seconds on its own thread, then sends "2", on which the handler waits
	 * three more seconds before refreshing the list.
	 */
	class MyThread implements Runnable {

		public void run() {
			try {
				String msglist = "1";
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("rmsg", msglist);
				msg.setData(b);
				myHandler.sendMessage(msg);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				msglist = "2";
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putString("rmsg", msglist);
				msg1.setData(b1);
				myHandler.sendMessage(msg1);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	class MyThreadTou implements Runnable {

		/**
		 * Posted to myHandler, so it runs on the thread of the handler's looper and its network
		 * calls run there too.
		 */
		public void run() {
			try {
				String msglist;
				Message msg;
				Bundle b;
				msglist = "3";
				msg = myHandler.obtainMessage();
				b = new Bundle();
				// With no rows yet the current page is fetched directly and may leave mData null;
				// getCount treats null as zero rows.
				if (mData.size() != 0) {
					// mData[0] is taken as the newest item. The server is asked how many items are
					// newer than its update time, and only when that count is positive the first
					// page is fetched again and replaces the list, paging then going on from it.
					String nowDateTime = mData.get(0).getUpdatetime();
					int newDateCount = Integer.parseInt(getNewsCount("new",
							apps_id, String.valueOf(listing), nowDateTime));

					if (newDateCount > 0) {
						page = 1;
						List<News> firstPage = getJson(apps_id,
								listing, true);
						if (firstPage != null) {
							mData = firstPage;
							// Reopens paging, which an earlier empty page may have stopped.
							loadfinish = true;
						}

					}
				} else {
					mData = getJson(apps_id,
							listing, true);

				}

				// mData has already been replaced in place, so the message mainly causes the
				// handler's closing notifyDataSetChanged.
				b.putSerializable("list", (ArrayList<News>) mData);
				b.putString("rmsg", msglist);
				msg.setData(b);
				myHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The no-argument constructor binds to the looper of the creating thread; onCreate builds it,
	 * so messages and posted runnables run on the main thread.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("handleMessage", "handleMessage");
			super.handleMessage(msg);
			// rmsg selects the case: "1" and "3" change nothing here, "2" refreshes after a delay,
			// "4" ends a page load.
			String rmsg = msg.getData().getString("rmsg");

			if ("1".equals(rmsg)) {
				// 无需处理
			} else if ("2".equals(rmsg)) {
				try {
					Thread.sleep(3000);

				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				adapter.notifyDataSetChanged();
			} else if ("3".equals(rmsg)) {
				Log.i("getJson", "rmsg");
				List<News> listData = (ArrayList<News>) msg.getData()
						.getSerializable("list");

				Log.i("mData", "3处的" + mData.size());

			} else if ("4".equals(rmsg)) {

				// The footer and the loading cover go away as soon as a page answer arrives,
				// whether or not it carries rows.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(linear_1);
					back_layout.setVisibility(View.GONE);
				}

				loadfinish = true;
				List<News> dataList = (ArrayList<News>) msg
						.getData().getSerializable("datalist");
				if (dataList != null) {
					// An empty result is taken as the end of the list, so later scrolling to
					// the bottom starts no more loads.
					if (dataList.size() == 0) {
						loadfinish = false;
					} else {

						mData.addAll(mData.size(),

						dataList);

					}
					adapter.notifyDataSetChanged();
					// Restores the first visible position saved when scrolling last stopped.
					mListView.setSelection(ListPos);
				} else {
					loadfinish = false;
				}

			}

			// Every message ends with a refresh, including "1" and "3".
			adapter.notifyDataSetChanged();
		}
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * While true, rows keep the placeholder image instead of starting a download; set through
		 * setFlagBusy.
		 */
		private boolean mBusy = false;
		
		private ImageLoader mImageLoader;
		BitmapCache1 mBCache;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			mImageLoader = new ImageLoader(context);
		}

		public void setFlagBusy(boolean busy) {
			this.mBusy = busy;
		}

		public BitmapCache1 getBitmapCache1() {
			return mBCache;
		}

		public ImageLoader getImageLoader() {
			return mImageLoader;
		}

		public int getCount() {
			// A null mData, possible after MyThreadTou's fetch, counts as zero rows.
			return mData != null ? mData.size() : 0;
		}

		/**
		 * Returns the position itself rather than the item, as getItemId does.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through the ViewHolder stored as the view's tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.new_list_test, null);

				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView
						.findViewById(R.id.listtitle);

				holder.info = (TextView) convertView.findViewById(R.id.listtext);
				holder.istop_iv = (ImageView) convertView
						.findViewById(R.id.istop_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// IsTop "0" hides the pinned marker; any other value shows it.
			if (mData.get(position).getIstop().equalsIgnoreCase("0")) {
				holder.istop_iv.setVisibility(View.GONE);
			} else {
				holder.istop_iv.setVisibility(View.VISIBLE);
			}
			// Same flag rule as the click listener: flag 0 shows the article title, other flags
			// show the block name.
			if (Integer.parseInt(mData.get(position).getFlag()) == 0) {
				holder.title.setText(mData.get(position).getTitle());
			} else {
				holder.title.setText(mData.get(position).getBlock_name());
			}
			String str = mData.get(position).getCon_abstract();
			// Abstracts over 33 characters are cut to 29 plus "...", so a 40-character abstract
			// shows 32 characters; those of 30 to 33 are shown whole.
			if (str.length() > 33) {
				str = str.substring(0, 29);
				str += "...";
				holder.info.setText(str);
			} else {
				holder.info.setText(str);
			}

			// imageurl may list several URLs separated by ";"; only the first is shown.
			String myimageURLs[] = mData.get(position).getImageurl().toString()
					.split(";");
			String myimageURL = myimageURLs[0];
			// The placeholder is set first so a recycled row never keeps the image of the item it
			// showed before.
			holder.img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.defalut_img_news));

			// An item with no image URL gets default_pic instead of the loading placeholder.
			if (myimageURL != null && !myimageURL.equalsIgnoreCase("")) {

				if (!this.mBusy) {
					mImageLoader
							.DisplayImage(myimageURL, holder.img, false);
				} else {
					holder.img.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.defalut_img_news));
				}
			} else {
				holder.img.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.default_pic));
			}

			return convertView;

		}
	}

	/**
	 * Holds the child views of one row; getView fills only img, title, info and istop_iv.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public ImageView rightbiao;
		public TextView discuss;
		public TextView discuss_tv;
		public ImageView istop_iv;
		public TextView info;
	}

	/**
	 * Loads page one into newData off the main thread; onPostExecute hides the cover and either
	 * installs a new adapter over the rows or shows a load-failure toast for null and a no-data
	 * toast for an empty list.
	 */
	public class readTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... arg0) {

			newData = getJson(apps_id, listing, true);

			return null;
		}

		protected void onPostExecute(Void result) {
			back_layout.setVisibility(View.GONE);
			if (newData != null && newData.size() != 0) {
				mData = newData;
				adapter = new MyAdapter(TopicNews2.this);

				mListView.setAdapter(adapter);

			} else if (newData == null) {
				Toast.makeText(TopicNews2.this, "网速不给力，加载数据失败", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(TopicNews2.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
