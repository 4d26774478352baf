/*
 * The board comes from extra "bid", else from BaseActivity.News_Blocks_id. readTask fetches posts
 * in the background through getJson into newData, then on the UI thread swaps them into mData,
 * which MyAdapter reads by position. The send button finds the login in preferences, then in
 * TopicCach, and either opens the login page or runs sendTask. A reply with result "1" clears the
 * input and runs readTask again, with the loading mask shown meanwhile.
 */
package com.oblarel.wed.jiaoliu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wed.activity.BaseActivity;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.HttpDataUtils;
import com.oblarel.wed.utility.NetUtil;
import com.oblarel.wed.utility.TopicCach;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交流区：某个版块的帖子列表（新的在前），底部可发帖。嵌在主框架中。
 */
public class ExchangeActivity extends BaseActivity {
	private static final String FILENAME = "filename";// 本地的保留文件名称
	ListView mListView;
	RelativeLayout back_layout;// 加载时的遮罩
	EditText et_content;// 发帖内容
	Button btn_send;// 发送
	String apps_id;
	String blocks_id;
	List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
	/**
	 * Written by readTask's background step and read in onPostExecute; null means the fetch
	 * failed.
	 */
	List<Map<String, String>> newData;
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange);
		apps_id = getResources().getString(R.string.appsid);
		if (getIntent().hasExtra("bid")) {
			blocks_id = getIntent().getStringExtra("bid");
		} else {
			blocks_id = BaseActivity.News_Blocks_id;
		}
		mListView = (ListView) findViewById(R.id.exchange_list);
		back_layout = (RelativeLayout) findViewById(R.id.back_layout);
		et_content = (EditText) findViewById(R.id.exchange_content);
		btn_send = (Button) findViewById(R.id.exchange_send);
		adapter = new MyAdapter(this);
		mListView.setAdapter(adapter);

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login is read fresh on each tap, so logging in elsewhere takes effect
				// without restarting the screen.
				SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
				String telephone = sharedPrefrences.getString("telephone", "");
				String userid = sharedPrefrences.getString("userid", "");
				if (telephone == null || telephone.equalsIgnoreCase("")) {
					List<Map<String, String>> telDate = TopicCach.getCache(null);
					// The cache supplies both telephone and userid, so a cached login replaces
					// both prefs values.
					if (telDate != null && telDate.size() > 0) {
						telephone = telDate.get(0).get("telephone");
						userid = telDate.get(0).get("userid");
					}
				}
				if (telephone == null || telephone.equalsIgnoreCase("")) {
					Toast.makeText(ExchangeActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("First", "login");
					intent.setClass(ExchangeActivity.this, ZitianNewsActivity.class);
					startActivity(intent);
				} else {
					String contents = et_content.getText().toString();
					// Only an empty text is refused; whitespace is sent as it is.
					if (contents.equalsIgnoreCase("")) {
						Toast.makeText(ExchangeActivity.this, "请输入内容", Toast.LENGTH_SHORT)
								.show();
					} else {
						new sendTask().execute(userid, contents);
					}
				}
			}
		});

		// Without a network nothing is loaded and the mask stays hidden.
		if (!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
		} else {
			back_layout.setVisibility(View.VISIBLE);
			// readTask ignores this argument.
			new readTask().execute(this);
		}
	}

	/** * 获取帖子列表；没有应答时为 null */
	private List<Map<String, String>> getJson(String apps_id, String blocks_id) {
		List<Map<String, String>> posts = new ArrayList<Map<String, String>>();
		try {
			String ipaddress = "http://api.service.example:8181/Default.aspx?type=CommList&apps_id="
					+ URLEncoder.encode(apps_id, "UTF-8") + "&blocks_id="
					+ URLEncoder.encode(blocks_id, "UTF-8");
			String jsonData = HttpDataUtils.getJsonData(ipaddress);
			// A null reply and any parse error both give null, which readTask reports as a failed
			// load. An empty Table gives an empty list, which is reported as no data.
			if (jsonData != null) {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray array = new JSONArray(jsonObject.getString("Table"));
				for (int i = 0; i < array.length(); i++) {
					// Each post keeps only nickname, telephone, createtime and contents; a missing
					// key throws and fails the whole list.
					JSONObject json_data = (JSONObject) array.get(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("nickname", json_data.getString("nickname"));
					map.put("telephone", json_data.getString("telephone"));
					map.put("createtime", json_data.getString("createtime"));
					map.put("contents", json_data.getString("contents"));
					posts.add(map);
				}
			} else {
				posts = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			posts = null;
		}
		return posts;
	}

	public final class ViewHolder {
		public TextView author;
		public TextView time;
		public TextView contents;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Returns 0 when mData is null.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return mData.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and recycled, and the holder caches the three TextViews in
			// the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.exchange_item, null);
				holder.author = (TextView) convertView.findViewById(R.id.exchange_author);
				holder.time = (TextView) convertView.findViewById(R.id.exchange_time);
				holder.contents = (TextView) convertView.findViewById(R.id.exchange_contents);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> post = mData.get(position);
			// 没有昵称时显示手机号
			String nickname = post.get("nickname");
			if (nickname != null && !nickname.equalsIgnoreCase("")) {
				holder.author.setText(nickname);
			} else {
				holder.author.setText(post.get("telephone"));
			}
			holder.time.setText(post.get("createtime"));
			holder.contents.setText(post.get("contents"));
			return convertView;
		}
	}

	/**
	 * 后台从网络读取帖子列表，然后更新在主界面上
	 */
	public class readTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... arg0) {
			newData = getJson(apps_id, blocks_id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The mask is hidden whatever the outcome.
			back_layout.setVisibility(View.GONE);
			// Only a non-empty result replaces mData, so a failed or empty reload keeps the posts
			// already shown.
			if (newData != null && newData.size() != 0) {
				mData = newData;
				adapter = new MyAdapter(ExchangeActivity.this);
				mListView.setAdapter(adapter);
			} else {
				if (newData == null) {
					Toast.makeText(ExchangeActivity.this, "网速不给力，加载数据失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(ExchangeActivity.this, "暂无数据", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * 后台发帖，返回服务器应答的那一行；没有应答时为 null
	 */
	public class sendTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// params[0] is the user id and params[1] the text; encoding keeps characters such
				// as & or spaces in the text from breaking the query.
				String url = "http://api.service.example:8181/Default.aspx?type=CommAdd&apps_id="
						+ URLEncoder.encode(apps_id, "UTF-8")
						+ "&blocks_id=" + URLEncoder.encode(blocks_id, "UTF-8")
						+ "&user_id=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&contents=" + URLEncoder.encode(params[1], "UTF-8");
				return HttpDataUtils.getFirstRow(url);
			} catch (Exception e) {
				// Any failure, including while building the url, falls through to null and the
				// failure toast.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json_data) {
			if (json_data == null) {
				Toast.makeText(ExchangeActivity.this, "网速不给力，发送失败",
						Toast.LENGTH_SHORT).show();
			} else if (json_data.optString("result").equalsIgnoreCase("1")) {
				// Result "1" is taken as success: the box is cleared and the list reloaded so the
				// new post appears.
				et_content.setText("");
				back_layout.setVisibility(View.VISIBLE);
				new readTask().execute(ExchangeActivity.this);
			} else {
				// Any other result shows the server's message text.
				Toast.makeText(ExchangeActivity.this, json_data.optString("message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
