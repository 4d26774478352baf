/*
 * Shows one block's news list and keeps a local SQLite copy of it. onCreate shows cached rows,
 * then readTask calls getJson, which fetches a page, rewrites the cache and builds News objects.
 * The fields page, loadfinish and mData are shared by the scroll worker thread, MyThreadTou and
 * MyHandler. The worker and MyThreadTou hand their results to MyHandler as messages keyed by the
 * "rmsg" string. Tapping a row opens WebActivity or ZitianNewsActivity, depending on the item's
 * flag.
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

/**
 * Shows the news list for one block: cached SQLite rows appear first, then a network load replaces
 * them. Scrolling to the end fetches the next page; pull-to-refresh fetches the first page again
 * when newer items exist. mData backs the adapter, and every path that changes it ends in
 * notifyDataSetChanged.
 */
public class TopicNews1 extends BaseActivity {

	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	String count_discuss;
	Bitmap mDefautBitmap;
	Bitmap bitmap;
	/**
	 * Page size read from resources in onCreate. It is sent as pagesize in getJson and divides
	 * totalItemCount in the scroll listener.
	 */
	private int number;
	News news = null;
	private Thread mainThread;
	/**
	 * True while no page load is in flight and more pages may exist. It gates the scroll
	 * listener's paging thread.
	 */
	private boolean loadfinish = true;
	private String TAG = "TopicNews1";
	public static float low_version;
	public static String app_update_url;
	public static float app_version;
	private MyThreadTou threadTou;
	public MyHandler myHandler;
	private final boolean msgFlag = true;
	public MyAdapter adapter;
	List<News> newses = new ArrayList<News>();
	ArrayList<View> pageViews;
	RelativeLayout back_layout;

	private TextView tvSlideTitle = null;
	HashMap<String, Object> list = null;
	/**
	 * The list the adapter reads. onCreate, readTask and MyThreadTou replace it whole; MyHandler's
	 * "4" branch appends to it.
	 */
	private List<News> mData = new ArrayList<News>();
	private List<News> newData = new ArrayList<News>();
	public List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private MyListView mListView;
	private AsyncImageLoader asyncImageLoader;
	public int a = 0;
	private boolean flag;
	List<News> nextnewses = new ArrayList<News>();
	List<News> imgNews;
	String apps_id;
	String gid;
	String info;
	String title;
	List<News> FData = new ArrayList<News>();
	String resolution;
	FrameLayout frameLayout;
	View linear;
	LinearLayout linear_1;
	ImageView news_main_iv;
	/**
	 * One-based page sent by getJson. The scroll thread raises it before each fetch, and
	 * MyThreadTou resets it to 1. getJson wipes the block's cached rows only when it is 1.
	 */
	private int page = 1;

	String Slideshow = "2";
	int state = 2;
	int picIndex = 0;
	int autoTime = 5;

	private ImageView imageView_1, imageView_2, imageView_3;
	private TextView first_title;

	// 下拉刷新：稍等片刻后检查并加载新数据
	private MyListView.OnRefreshListener refreshListener = new MyListView.OnRefreshListener() {
		@Override
		public void onRefresh() {

			// Sleeps one second off the main thread, so the pull gesture shows its refresh state
			// briefly before the check runs.
			new AsyncTask<Void, Void, Void>() {

				@Override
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
					// post only queues the runnable on myHandler's looper, so the two lines below
					// run before MyThreadTou does. The list is notified and the header finishes
					// refreshing first.
					myHandler.post(threadTou);
					adapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}

			}.execute();

		}
	};
	int totalnum;
	/**
	 * Block id used by every cache query, cache delete and request in this activity. It is read
	 * once, when the object is built.
	 */
	String listing = News_Blocks_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_topic_news);
		apps_id = this.getResources().getString(R.string.appsid);
		// Packs width and height into one query fragment for the detail URL. For example, 720 by
		// 1280 gives "720&height=1280", which follows "width=" in crawl_url.
		resolution = String.valueOf(this.getScreenWidth()) + "&height="
				+ String.valueOf(this.getScreenHeight());
		number = Integer.parseInt(this.getResources().getString(
				R.string.newscount));
		back_layout = (RelativeLayout) this.findViewById(R.id.back_layout);
		// Footer row built once. The scroll listener adds it while a page loads, and MyHandler's
		// "4" branch removes it.
		linear_1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.main_foot, null);
		mListView = (MyListView) findViewById(R.id.myListView);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setOnItemClickListener(listener);
		myHandler = new MyHandler();
		mListView.setonRefreshListener(refreshListener);
		mListView.setOnScrollListener(new ScrollListener());
		// The adapter exists before any data, so the refresh listener and MyHandler can always
		// call notifyDataSetChanged. It is attached to the list only once rows exist.
		adapter = new MyAdapter(this);
		try {
			// Cache lookup first takes rows whose prent_id is this block with flag 1, then rows
			// whose blocks_id is this block with flag 0. readSqliteNewInfo gives null rather than
			// an empty list, so both cases are tested.
			newData = readSqliteNewInfo("news", listing, 1, 10, null,
					"prent_id", 1);
			if (newData == null || newData.size() == 0) {
				newData = readSqliteNewInfo("news", listing, 1, 10, null,
						"blocks_id", 0);
			}
			if (newData != null && newData.size() != 0) {
				mData = newData;
				adapter = new MyAdapter(this);
				mListView.setAdapter(adapter);
			}
			// When offline, only a toast is shown and any cached rows stay. Otherwise back_layout
			// is shown until readTask.onPostExecute hides it.
			if (NetUtil.isNetworkConnected(this) == false) {
				Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG)
						.show();
			} else {
				back_layout.setVisibility(View.VISIBLE);
				new readTask().execute(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** * 获取列表页数据的方法 */
	private List<News> getJson(String apps_id, String blocks_id, boolean flag) {

		// The result is null only when the HTTP call returns null. If parsing fails partway, the
		// items already added are returned, so a failure on the third item yields the first two.
		// When flag is false, an empty list comes back.
		List<News> newses = new ArrayList<News>();
		String ipaddress;
		try {
			ipaddress = "http://api.example:8181/Default.aspx?type=AppNewBlocks&apps_id="
					+ apps_id + "&blocks_id=" + blocks_id + "&page=" + page
					+ "&pagesize=" + number;
			String jsonData = HttpDataUtils.getJsonData(ipaddress);
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				if (jsonObject.has("Table")) {
					JSONArray array = new JSONArray(jsonObject.getString(
							"Table").toString());
					// The first page replaces the block's cache: rows stored under both prent_id
					// and blocks_id are deleted before the new rows go in. Later pages only add
					// rows.
					if (flag) {
						if (page == 1) {
							delSqliteNewInfo("news", "prent_id", blocks_id);
							delSqliteNewInfo("news", "blocks_id", blocks_id);
						}
						for (int i = 0; i < array.length(); i++) {
							JSONObject json_data = (JSONObject) array.get(i);
							// Each item is also written to SQLite, using the column order shared
							// by getNewsInfo and addSqliteNewInfo.
							String[] newsInfo = getNewsInfo(json_data);
							addSqliteNewInfo("news", newsInfo);
							news = new News();
							news.set_id(json_data.getInt("id"));
							news.setTitle(json_data.getString("title"));

							news.setCrawl_url(
									"http://api.example:8282/163/NewsDetail.aspx?width="
											+ String.valueOf(resolution)
											+ "&nid=" + json_data.getString("id"));
							if (json_data.getString("abstract") != null
									&& !"".equalsIgnoreCase(json_data
											.getString("abstract"))) {
								news.setCon_abstract(json_data
										.getString("abstract"));
							} else {
								news.setCon_abstract("");
							}
							// An empty updatetime falls back to createtime. Both pass through
							// ToDateTime, which throws on text it cannot parse and so ends the
							// loop through the outer catch.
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

							// A null or empty kindid becomes 0; anything else must parse as an
							// int.
							if ("".equalsIgnoreCase(json_data.getString("kindid")) == false
									&& json_data.getString("kindid") != null) {
								news.setKindid(Integer.parseInt(json_data
										.getString("kindid")));
							} else {
								news.setKindid(0);
							}

							if ("".equalsIgnoreCase(json_data
									.getString("block_name")) == false
									&& json_data.getString("block_name") != null) {
								news.setBlock_name(json_data
										.getString("block_name"));
							} else {
								news.setBlock_name("");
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

	/** * 获取新闻数量的方法 */
	public static String getNewsCount(String type, String my_apps_id,
			String my_blocks_id, String my_updatetime) {
		// Only non-null arguments are appended, each as its own query parameter, in the order
		// type, apps_id, blocks_id, st.
		String default_url = "http://api.example:8181/Default.aspx?";
		if (type != null) {
			default_url += "type=" + type;
		}
		if (my_apps_id != null) {
			default_url += "&apps_id=" + my_apps_id;
		}
		if (my_blocks_id != null) {
			default_url += "&blocks_id=" + my_blocks_id;
		}
		if (my_updatetime != null) {
			// The time string from ToDateTime holds a space and colons, so it is URL-encoded
			// before being sent as st.
			default_url += "&st=" + URLEncoder.encode(my_updatetime);
		}
		String newsCount;
		try {
			String jsonData = HttpDataUtils.getJsonData(default_url);
			Log.i("jsonData", "jsonData:" + jsonData);

			// Reads pagecount from the first row of Table1. A null response or any exception
			// yields "0", which MyThreadTou treats as meaning no newer items.
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray array = new JSONArray(jsonObject
						.getString("Table1"));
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
	 * getNewsInfo 方法是将其传递过来的参数封装给并赋值给NewsInfo数组，并返回数组
	 */
	public String[] getNewsInfo(JSONObject jsonObject) {

		// The 17 slots follow the column order of the insert statement in addSqliteNewInfo; slot
		// 15, UIType, lands in the ultype column. After a JSONException, the slots not yet set
		// stay null but the array is still returned.
		String[] newsInfo = new String[17];
		try {
			newsInfo[0] = jsonObject.getString("id");// newsIndex;
			newsInfo[1] = jsonObject.getString("apps_id");// apps_id;
			newsInfo[2] = jsonObject.getString("blocks_id");// blocks_id;
			newsInfo[3] = jsonObject.getString("block_name");// block_name;
			newsInfo[4] = jsonObject.getString("title");// title;
			newsInfo[5] = jsonObject.getString("abstract");// con_abstract;
			newsInfo[6] = ToDateTime(jsonObject.getString("createtime"));// createtime;

			/** 更新时间为空那显示创建时间 updatetime */
			if (jsonObject.getString("updatetime") != null
					&& !"".equalsIgnoreCase(jsonObject.getString("updatetime"))) {
				newsInfo[7] = ToDateTime(jsonObject.getString("updatetime"));// update_time;
			} else {
				newsInfo[7] = ToDateTime(jsonObject.getString("createtime"));// update_time;
			}
			Log.i("updatetime", jsonObject.getString("updatetime"));
			if (jsonObject.getString("clicknumber") == null) {
				newsInfo[8] = "0";
			} else {
				newsInfo[8] = jsonObject.getString("clicknumber");
			}// clicknumber;
			newsInfo[9] = jsonObject.getString("imageurl");// imageurl;
			// Same detail link that getJson sets as crawl_url, so cached rows open the same page
			// as fresh ones.
			newsInfo[10] = "http://api.example:8282/163/NewsDetail.aspx?width="
					+ String.valueOf(resolution) + "&nid="
					+ jsonObject.getString("id");// crawl_url;
			if ("".equalsIgnoreCase(jsonObject.getString("kindid")) == false
					&& jsonObject.getString("kindid") != null) {
				newsInfo[11] = jsonObject.getString("kindid");
			} else {
				newsInfo[11] = "0";
			}
			newsInfo[12] = jsonObject.getString("prent_id");// prent_id;
			newsInfo[13] = jsonObject.getString("flag");// flag;
			newsInfo[14] = jsonObject.getString("contents");// contents;
			newsInfo[15] = jsonObject.getString("UIType");// UIType;
			newsInfo[16] = jsonObject.getString("IsTop");// IsTop;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newsInfo;

	}

	/**
	 * 可以添加到数据库中的方法
	 */
	public void addSqliteNewInfo(String table, String[] newsInfo) {
		try {
			// A helper is opened and closed for each row. The 17 placeholders bind to newsInfo in
			// order, so the array length must stay 17.
			DataHelper dbHelper = new DataHelper(this);
			dbHelper.saveNewsInfo(
					"insert into  "
							+ table
							+ "(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,clicknumber,imageurl,crawl_url,kindid,prent_id,flag,contents,ultype,istop) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					newsInfo);
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * delSqliteNewInfo 可以删除数据库中的信息
	 */
	public void delSqliteNewInfo(String table, String mode, String blocks_id) {
		try {
			DataHelper dbHelper = new DataHelper(this);
			// mode names the column to match; getJson passes prent_id and blocks_id in turn. The
			// block id is put into the statement without quotes.
			dbHelper.deleteNews("delete from  " + table + "  where  " + mode
					+ "=" + blocks_id);
			dbHelper.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * readSqliteNewInfo可以读取数据库中的信息
	 */
	public List<News> readSqliteNewInfo(String table, String blocks_id,
			int first, int last, String[] newsInfo, String modem, int flag) {
		DataHelper dbHelper = new DataHelper(this);
		List<News> newses = new ArrayList<News>();
		Cursor cursor = null;
		News news = new News();
		try {
			// Rows are filtered by column modem, the block id and flag, and come back newest
			// updatetime first.
			String mysql = "select * from  " + table + "  where  " + modem
					+ "=" + blocks_id + "   and  flag=" + flag
					+ "  order by  updatetime desc";
			cursor = dbHelper.getNewsInfo(mysql, newsInfo);
			if (cursor == null || cursor.getCount() <= 0) {
				// No rows and any exception, such as a non-numeric _id, both give null, never an
				// empty list. The cursor and helper are closed on every path.
				newses = null;
			} else {
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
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
					// The column ultype feeds UIType, matching the name used in addSqliteNewInfo.
					news.setUIType(cursor.getString(cursor
							.getColumnIndex("ultype")));
					news.setBlock_name(cursor.getString(cursor
							.getColumnIndex("block_name")));
					news.setIstop(cursor.getString(cursor.getColumnIndex("istop")));
					newses.add(news);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			newses = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		dbHelper.close();
		return newses;
	}

	/**
	 * ToDateTime 将日期由 yyyy/MM/dd HH:mm:ss 格式转为 yyyy-MM-dd HH:mm:ss 格式
	 */
	public static String ToDateTime(String datetime) {
		// Swaps the slash separators for dashes and leaves the fields unchanged. Text that will
		// not parse leaves now null, so format throws, and the caller's catch block handles it.
		SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = null;
		try {
			now = sdfFrom.parse(datetime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdfTo.format(now);
	}

	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	// 列表item响应事件
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Click positions are treated as one past the mData index, so the row at position p
			// reads mData[p - 1] and the bound check uses <=.
			if (position <= mData.size()) {
				String info = mData.get(position - 1).getCrawl_url().toString();
				String discuss = "0";
				String title;
				String id_new = mData.get(position - 1).get_id().toString();
				String content = mData.get(position - 1).getContents();
				String ultype = mData.get(position - 1).getUIType();
				// Flag 0 opens WebActivity with the item's fields. Any other flag opens
				// ZitianNewsActivity with the static positions value.
				if (Integer.parseInt(mData.get(position - 1).getFlag()) == 0) {
					// 新闻或专题
					if (mData.get(position - 1).getTitle() == null
							|| "".equalsIgnoreCase(mData.get(position - 1)
									.getTitle())) {
						title = "title";
					} else {
						title = mData.get(position - 1).getTitle().toString();
					}
					// The cache is cleared first, so it holds only the map for the item being
					// opened.
					NewsProColInfoCach.clearAll();
					HashMap<String, String> map = new HashMap<String, String>();
					String imagelurl = mData.get(position - 1).getImageurl()
							.toString();
					String conabstract = mData.get(position - 1)
							.getCon_abstract();
					map.put("id", id_new);
					map.put("info", info);
					map.put("title", title);
					map.put("discuss", discuss);
					map.put("imagelurl", imagelurl);
					map.put("conabstract", conabstract);
					map.put("mykind", "news");
					map.put("content", content);
					map.put("ultype", ultype);
					NewsProColInfoCach.setCache(map);

					Intent intent = new Intent();
					intent.putExtra("First", "detail");
					intent.putExtra("info", info);
					intent.putExtra("title", title);
					intent.putExtra("discuss", discuss);
					intent.putExtra("id", id_new);
					intent.putExtra("mykind", "news");
					intent.putExtra("imagelurl", imagelurl);
					intent.putExtra("conabstract", conabstract);
					intent.putExtra("name", mData.get(position - 1)
							.getBlock_name());
					intent.putExtra("ultype", ultype);
					intent.putExtra("content", content);
					intent.setClass(TopicNews1.this, WebActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.putExtra("First", "new2");
					intent.putExtra("info", info);
					intent.putExtra("discuss", discuss);
					intent.putExtra("id", id_new);
					intent.putExtra("mykind", "news");
					intent.putExtra("name", mData.get(position - 1)
							.getBlock_name());
					intent.putExtra("Second", ZitianNewsActivity.positions);
					intent.setClass(TopicNews1.this, ZitianNewsActivity.class);
					startActivity(intent);
				}
			}
		}
	};
	int ListPos;

	/* 滾動事件 */
	private class ScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (NetUtil.isNetworkConnected(TopicNews1.this)) {
				// Publishes the first visible row to MyListView's static firstItemIndex on every
				// scroll event while online.
				MyListView.firstItemIndex = firstVisibleItem;
				int lastItemid = mListView.getLastVisiblePosition();
				// Paging starts only when the last row is visible. loadfinish lets only one page
				// load run at a time. Handler message "4" sets it back to true, then sets it to
				// false for good once a page comes back null or empty.
				if (lastItemid + 1 == totalItemCount && totalItemCount > 0) {
					// Ceiling division: 25 rows with a page size of 10 gives 2 and then 3 through
					// the remainder branch.
					int totalpage = totalItemCount / number;
					if (totalItemCount % number == 0) {
						totalpage = totalItemCount / number;
					} else {
						totalpage = totalItemCount / number + 1;
					}
					if (loadfinish) {
						loadfinish = false;
						mListView.addFooterView(linear_1);
						mainThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// After a one-second pause, page is raised before the fetch,
									// so the first scroll load requests page 2.
									Thread.sleep(1000);
									page = page + 1;
									nextnewses = getJson(apps_id, listing, true);
									Message msg = new Message();
									Bundle b = new Bundle();
									String msglist = "4";
									b.putString("rmsg", msglist);
									// getJson's result is put in unchanged, so a null result
									// arrives in MyHandler as a null datalist.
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

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				// Remembers the first visible row when scrolling stops. MyHandler restores it with
				// setSelection after appending a page.
				ListPos = mListView.getFirstVisiblePosition();
			}
		}

	}

	class MyHandler extends Handler {
		public MyHandler() {
		}

		public MyHandler(Looper L) {
			super(L);
		}

		@Override
		public void handleMessage(Message msg) {
			// 获取消息
			Log.i("handleMessage", "handleMessage");
			super.handleMessage(msg);
			// Dispatches on the "rmsg" string; every branch, including unknown keys, ends in
			// notifyDataSetChanged below.
			String rmsg = msg.getData().getString("rmsg");
			if ("1".equals(rmsg)) {
			} else if ("2".equals(rmsg)) {
				try {
					// This wait runs inside handleMessage, so the handler's thread is held for
					// three seconds before the list is notified.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
			} else if ("3".equals(rmsg)) {
				Log.i("getJson", "rmsg");
				// The list is only logged. MyThreadTou has already assigned mData before sending
				// this message.
				ArrayList<News> listData = (ArrayList<News>) msg.getData()
						.getSerializable("list");
				Log.i("mData", "3处的" + mData.size());
			} else if ("4".equals(rmsg)) {
				// Removing the footer also hides back_layout, the same indicator readTask hides.
				if (mListView.getFooterViewsCount() > 0) {
					mListView.removeFooterView(linear_1);
					back_layout.setVisibility(View.GONE);
				}
				loadfinish = true;

				List<News> dataList = (ArrayList<News>) msg.getData()
						.getSerializable("datalist");
				if (dataList != null) {
					if (dataList.size() == 0) {
						loadfinish = false;
					} else {
						// Appends after the existing rows; the list then jumps back to ListPos.
						mData.addAll(mData.size(), dataList);
					}
					adapter.notifyDataSetChanged();
					mListView.setSelection(ListPos);
				} else {
					loadfinish = false;
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends "1", waits five seconds, then sends "2". The handler's "2" branch waits three more
	 * seconds before notifying the list.
	 */
	class MyThread implements Runnable {

		@Override
		public void run() {
			try {
				String rMsg;
				rMsg = "1";
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("rmsg", rMsg);
				msg.setData(b);
				myHandler.sendMessage(msg);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				rMsg = "2";
				Message msg1 = new Message();
				Bundle b1 = new Bundle();
				b1.putString("rmsg", rMsg);
				msg1.setData(b1);
				myHandler.sendMessage(msg1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Posted to myHandler rather than started, so it runs on that handler's thread. If mData has
	 * rows, the server is asked how many items are newer than the first row's updatetime, and only
	 * when that count is above zero the first page is fetched again and replaces the list, paging
	 * then going on from it. If mData is empty, the fetch replaces it.
	 */
	class MyThreadTou implements Runnable {

		@Override
		public void run() {
			try {
				String rMsg;
				rMsg = "3";

				// obtainMessage reuses a message from the handler's pool and ties it to myHandler.
				Message msg1 = myHandler.obtainMessage();
				Bundle b1 = new Bundle();
				if (mData.size() != 0) {
					String updatetime = mData.get(0).getUpdatetime();
					// getNewsCount returns "0" on any failure. A non-numeric pagecount throws here
					// and is caught below, so no message is sent.
					int newDateCount = Integer.parseInt(getNewsCount("new", apps_id,
							String.valueOf(listing), updatetime));
					if (newDateCount > 0) {
						page = 1;
						List<News> firstPage = getJson(apps_id, listing, true);
						// A failed first-page fetch returns null and leaves the current rows and
						// loadfinish unchanged.
						if (firstPage != null) {
							mData = firstPage;
							loadfinish = true;
						}
					}
				} else {
					// With no rows yet, the fetch result is assigned directly and may be null;
					// MyAdapter.getCount treats a null mData as zero rows.
					mData = getJson(apps_id, listing, true);
				}
				b1.putSerializable("list", (ArrayList<News>) mData);
				b1.putString("rmsg", rMsg);
				msg1.setData(b1);
				// 发送到UI线程，更新界面
				myHandler.sendMessage(msg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Caches the views of one inflated row. getView fills img, title, info and istop_iv.
	 */
	public final class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView info;
		public TextView discuss;
		public TextView discuss_tv;
		public ImageView rightbiao;
		public ImageView istop_iv;

	}

	public class MyAdapter extends BaseAdapter {
		BitmapCache1 mBCache;
		private LayoutInflater mInflater;
		private ImageLoader mImageLoader;
		/**
		 * When true, getView shows the placeholder instead of starting an image load; setFlagBusy
		 * sets it.
		 */
		private boolean mBusy = false;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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

		@Override
		public int getCount() {
			// A null mData counts as an empty list.
			return mData != null ? mData.size() : 0;

		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the News at that index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.new_list_test, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView
						.findViewById(R.id.listtitle);
				holder.info = (TextView) convertView.findViewById(R.id.listtext);
				holder.istop_iv = (ImageView) convertView.findViewById(R.id.istop_iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// IsTop "0" hides the badge; any other value shows it. Both branches set visibility so
			// recycled rows are reset.
			if(mData.get(position).getIstop().equalsIgnoreCase("0")){
				holder.istop_iv.setVisibility(View.GONE);
			}else{
				holder.istop_iv.setVisibility(View.VISIBLE);
			}
			// Flag 0 rows show their title; other rows show the block name, matching the click
			// listener's two routes.
			if (Integer.parseInt(mData.get(position).getFlag()) == 0) {
				holder.title.setText(mData.get(position).getTitle());
			} else {
				holder.title.setText(mData.get(position).getBlock_name());
			}
			String str = mData.get(position).getCon_abstract();
			// Abstracts longer than 33 characters are cut to their first 29 plus "...". A
			// 40-character abstract shows as 32 characters, and one of exactly 33 shows whole.
			if (str.length() > 33) {
				str = str.substring(0, 29);
				str += "...";
				holder.info.setText(str);
			} else
				holder.info.setText(str);

			
			String myimageURL;
			// imageurl may hold several URLs separated by ";", and only the first is used. An
			// empty imageurl splits to one empty string, which selects default_pic.
			String[] myimageURLs = mData.get(position).getImageurl().toString()
					.split(";");
			myimageURL = myimageURLs[0];
			// The background is reset first, so a recycled row does not keep the previous row's
			// image background.
			holder.img.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.defalut_img_news));
			if (myimageURL == null || myimageURL.equalsIgnoreCase("")) {
				holder.img.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.default_pic));
			} else {
				if (!mBusy) {
					mImageLoader.DisplayImage(myimageURL, holder.img, false);
				} else {
					holder.img.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.defalut_img_news));
				}
			}
			return convertView;

		}

	}

	/**
	 * 后台从网络读取列表数据，然后更新在主界面上
	 */
	public class readTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... arg0) {

			// Fetches the current page, 1 at start, on the AsyncTask's background thread. getJson
			// also rewrites the cache.
			newData = getJson(apps_id, listing, true);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			back_layout.setVisibility(View.GONE);
			// Non-empty results replace mData and get a fresh adapter. A null result shows the
			// load-failure toast, and an empty one shows the no-data toast; in both cases the
			// cached rows from onCreate stay in place.
			if (newData != null && newData.size() != 0) {
				mData = newData;
				adapter = new MyAdapter(TopicNews1.this);
				mListView.setAdapter(adapter);
			} else {
				if (newData == null) {
					Toast.makeText(TopicNews1.this, "网速不给力，加载数据失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(TopicNews1.this, "暂无数据", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

}
