/*
 * Registration screen that also serves as password reset when it is started with a findpassword
 * extra. The mode sets the title and, inside registerTask, the service type, either
 * UserPasswordModify or UserRegister; both send the phone and the new password. Input is checked
 * before any request is made: all three fields must be filled, the phone must be 11 digits, and
 * the two passwords must match. The server's message is always shown, and only result 1 goes back
 * to the shell's login page.
 */
package com.oblarel.wed.usercenter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.oblarel.wed.activity.BaseActivity;
import com.oblarel.wed.activity.ZitianNewsActivity;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.HttpDataUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 注册页；带 findpassword 时为找回密码页。嵌在主框架中，主框架的标题栏隐藏，用本页自己的标题栏。
 */
public class RegisterActivity extends BaseActivity {
	ImageView iv_back;// 返回
	TextView tv_title;// 标题
	EditText et_telephone;// 手机号
	EditText et_password;// 密码
	EditText et_repassword;// 重复密码
	Button btn_submit;// 提交
	/**
	 * Set once in onCreate and read later on the background thread to choose the request type.
	 */
	boolean findpassword;// 是否为找回密码
	String apps_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		apps_id = getResources().getString(R.string.appsid);
		iv_back = (ImageView) findViewById(R.id.register_back);
		tv_title = (TextView) findViewById(R.id.register_title);
		et_telephone = (EditText) findViewById(R.id.register_telephone);
		et_password = (EditText) findViewById(R.id.register_password);
		et_repassword = (EditText) findViewById(R.id.register_repassword);
		btn_submit = (Button) findViewById(R.id.register_submit);

		// The mere presence of the extra switches the mode, whatever value it carries.
		findpassword = getIntent().hasExtra("findpassword");
		if (findpassword) {
			tv_title.setText("找回密码");
		} else {
			tv_title.setText("注册");
		}
		// Prefills the phone the user typed on the login screen.
		et_telephone.setText(getIntent().getStringExtra("telephone"));

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("First", "login");
				intent.setClass(RegisterActivity.this, ZitianNewsActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack once the shell's login page is
				// open.
				finish();
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String telephone = et_telephone.getText().toString();
				String password = et_password.getText().toString();
				String repassword = et_repassword.getText().toString();
				if (telephone.equalsIgnoreCase("") || password.equalsIgnoreCase("")
						|| repassword.equalsIgnoreCase("")) {
					Toast.makeText(RegisterActivity.this, "请填写完整",
							Toast.LENGTH_SHORT).show();
				} else if (!telephone.matches("\\d{11}")) {
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号",
							Toast.LENGTH_SHORT).show();
				} else if (!password.equals(repassword)) {
					Toast.makeText(RegisterActivity.this, "两次输入的密码不一致",
							Toast.LENGTH_SHORT).show();
				} else {
					new registerTask().execute(telephone, password);
				}
			}
		});
	}

	/**
	 * 后台注册（或修改密码），返回服务器应答的那一行；没有应答时为 null
	 */
	public class registerTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			try {
				// The same URL shape serves both modes; only the type parameter changes.
				String type = findpassword ? "UserPasswordModify" : "UserRegister";
				String url = "http://api.service.example:8181/Default.aspx?type=" + type
						+ "&appid=" + URLEncoder.encode(apps_id, "UTF-8")
						+ "&telephone=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&password=" + URLEncoder.encode(params[1], "UTF-8");
				return HttpDataUtils.getFirstRow(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null is returned on any failure, both here and inside getFirstRow.
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject json_data) {
			if (json_data == null) {
				Toast.makeText(RegisterActivity.this, "网速不给力，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// The server's message is shown on success and on failure alike, before deciding
				// whether to leave.
				Toast.makeText(RegisterActivity.this, json_data.optString("message"),
						Toast.LENGTH_SHORT).show();
				// Only result 1 leaves the screen; any other answer keeps the user here to correct
				// the input.
				if (json_data.optString("result").equalsIgnoreCase("1")) {
					Intent intent = new Intent();
					intent.putExtra("First", "login");
					intent.setClass(RegisterActivity.this, ZitianNewsActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	}
}
