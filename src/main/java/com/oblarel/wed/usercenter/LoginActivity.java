/*
 * Login screen. It checks that the phone and the password are both filled in, then runs loginTask
 * to call the UserLogin service in the background. When the answer row has result 1, it empties
 * and refills the two in-memory user caches and saves the userid, phone, nickname and head picture
 * to preferences. It then opens the shell with First=UserManage. The register and forgot-password
 * links both open the shell with First=register and carry the typed phone; only forgot-password
 * adds the findpassword extra.
 */
package com.oblarel.wed.usercenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wed.activity.BaseActivity;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.CollectCach;
import com.oblarel.wed.utility.HttpDataUtils;
import com.oblarel.wed.utility.TopicCach;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 登录页，嵌在主框架中（标题“登录”）。
 */
public class LoginActivity extends BaseActivity {
	/**
	 * The same file name that PersonCenterActivity reads from and clears, so the two must stay
	 * equal.
	 */
	private static final String FILENAME = "filename";// 本地的保留文件名称
	EditText et_telephone;// 手机号
	EditText et_password;// 密码
	Button btn_login;// 登录
	TextView tv_register;// 注册
	TextView tv_forget;// 忘记密码
	/**
	 * Read from resources once and sent as appid with every login request.
	 */
	String apps_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		apps_id = getResources().getString(R.string.appsid);
		et_telephone = (EditText) findViewById(R.id.login_telephone);
		et_password = (EditText) findViewById(R.id.login_password);
		btn_login = (Button) findViewById(R.id.login_button);
		tv_register = (TextView) findViewById(R.id.login_register);
		tv_forget = (TextView) findViewById(R.id.login_forget);

		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String telephone = et_telephone.getText().toString();
				String password = et_password.getText().toString();
				// Only fully empty fields are rejected; nothing is trimmed, so a single space
				// counts as input.
				if (telephone.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
					Toast.makeText(LoginActivity.this, "请输入手机号和密码",
							Toast.LENGTH_SHORT).show();
				} else {
					// A new task is built on every click, because an AsyncTask instance can be
					// executed only once.
					new loginTask().execute(telephone, password);
				}
			}
		});

		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Both links ask the shell for the register screen; only the findpassword extra
				// below tells the two apart.
				intent.putExtra("First", "register");
				intent.putExtra("telephone", et_telephone.getText().toString());
				intent.setClass(LoginActivity.this, ZitianNewsActivity.class);
				startActivity(intent);
			}
		});

		tv_forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("First", "register");
				intent.putExtra("telephone", et_telephone.getText().toString());
				// RegisterActivity tests only whether this key exists, never its value.
				intent.putExtra("findpassword", "findpassword");
				intent.setClass(LoginActivity.this, ZitianNewsActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 后台登录，返回服务器应答的那一行；没有应答时为 null
	 */
	public class loginTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				String url = "http://api.service.example:8181/Default.aspx?type=UserLogin&appid="
						+ URLEncoder.encode(apps_id, "UTF-8")
						+ "&telephone=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&password=" + URLEncoder.encode(params[1], "UTF-8");
				return HttpDataUtils.getFirstRow(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null here covers both an encoding failure in this method and any failure inside
			// getFirstRow.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json_data) {
			// Null means no usable answer came back at all; a refusal from the server instead
			// arrives as a row whose result is not 1, carrying a message.
			if (json_data == null) {
				Toast.makeText(LoginActivity.this, "网速不给力，登录失败",
						Toast.LENGTH_SHORT).show();
			} else if (json_data.optString("result").equalsIgnoreCase("1")) {
				String userid = json_data.optString("id");
				String telephone = json_data.optString("telephone");
				String SentCost = json_data.optString("SentCost");
				String SentTime = json_data.optString("SentTime");

				// Emptied first because setCache appends, so without this the previous login's map
				// would stay in the list ahead of this one.
				CollectCach.clearAll();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userid", userid);
				map.put("telephone", telephone);
				map.put("SentCost", SentCost);
				map.put("SentTime", SentTime);
				CollectCach.setCache(map);

				TopicCach.clearAll();
				HashMap<String, String> topicMap = new HashMap<String, String>();
				topicMap.put("userid", userid);
				topicMap.put("telephone", telephone);
				TopicCach.setCache(topicMap);

				// Saved so the user centre can show the name and picture after a restart; commit
				// writes synchronously, before the shell opens.
				SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefrences.edit();
				editor.putString("userid", userid);
				editor.putString("telephone", telephone);
				// nickname and headimg are saved under the keys name and mypicPath, which
				// PersonCenterActivity reads; optString gives an empty string when the answer
				// lacks them.
				editor.putString("name", json_data.optString("nickname"));
				editor.putString("mypicPath", json_data.optString("headimg"));
				editor.commit();

				Intent intent = new Intent();
				intent.putExtra("First", "UserManage");
				intent.putExtra("userid", userid);
				intent.putExtra("telephone", telephone);
				intent.putExtra("SentCost", SentCost);
				intent.putExtra("SentTime", SentTime);
				intent.setClass(LoginActivity.this, ZitianNewsActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(LoginActivity.this, json_data.optString("message"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
