/*
 * Lists the current user's saved news and product favorites from the local SQLite table
 * collectinfo, where rows are keyed by phone number. onCreate finds the phone number in the
 * preferences or the cached user record, loads the rows with readSqliteNewProInfo and shows them
 * through SwipeAdapter. A long press asks for confirmation, then deletes the row from the database
 * and from the shared list. A tap copies the row's fields into NewsProColInfoCach, and for
 * products also into ProduceDetail. It then opens WebActivity or ProduceDetailActivity, chosen by
 * the row's flag.
 */
package com.oblarel.wed.usercenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblarel.wed.activity.BaseActivity;
import com.oblarel.wed.activity.ProduceDetailActivity;
import com.oblarel.wed.activity.WebActivity;
import com.oblarel.wed.appbywta.R;
import com.oblarel.wed.utility.CollecNewProInfo;
import com.oblarel.wed.utility.CollectCach;
import com.oblarel.wed.utility.DataHelper;
import com.oblarel.wed.utility.NewsProColInfoCach;
import com.oblarel.wed.utility.ProduceDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterCollectListActivity extends BaseActivity {
	ListView collect_listView;
    /**
     * Same preference file that Update_InfoActivity uses; only "telephone" is read here.
     */
    private static final String FILENAME = "filename";//本地的保留文件名称
	ImageView image;
    String telephone;
	/**
	 * The same list object is handed to SwipeAdapter, so removals here appear after
	 * notifyDataSetChanged.
	 */
	private  List<CollecNewProInfo> collecNewProInfoes=new ArrayList<CollecNewProInfo>();
	CollecNewProInfo collecNewProInfo;
	SwipeAdapter myAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_main_layout);
		collect_listView= (ListView) findViewById(R.id.collect_listView);
		image  = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserCenterCollectListActivity.this.finish();
			}
		});
		SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
		// An empty preference value falls back to the cached user record's telephone.
		telephone = sharedPrefrences.getString("telephone", "");
		if (telephone==null||telephone.equalsIgnoreCase("")) {
			List<Map<String,String>> receiveDates=CollectCach.getCache(null);
			if (receiveDates!=null&&receiveDates.size()>0) {
				if (receiveDates.get(0).get("telephone")!=null&&!receiveDates.get(0).get("telephone").equalsIgnoreCase(""))
				telephone = receiveDates.get(0).get("telephone");
			}
		}
		// Without a phone number no query runs and the list stays empty; readSqliteNewProInfo
		// returns null when there are no rows, and that null replaces the list.
		if (telephone!=null&&!telephone.equalsIgnoreCase("")) {
			String table = "collectinfo";
			collecNewProInfoes=readSqliteNewProInfo(table,telephone);
		}
        myAdapter = new SwipeAdapter(this,collecNewProInfoes,telephone);
        collect_listView.setAdapter(myAdapter);
        collect_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long rowId) {
                new AlertDialog.Builder(UserCenterCollectListActivity.this).setTitle("要删除此条吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        //删除列表中的某一项
                        String id= collecNewProInfoes.get(position).get_id().toString();
						// Rows are matched by server_id and phone number; sqlEscapeString wraps
						// the phone number in single quotes and doubles any quote inside, so o'k
						// becomes 'o''k'.
						String mysql = "delete  from  collectinfo" +
								" where server_id="+ id +
								"  and  phone_number="+DatabaseUtils.sqlEscapeString(telephone);
						DataHelper dbHelper = new DataHelper(UserCenterCollectListActivity.this);
						dbHelper.deleteNews(mysql);
                        // The database row is deleted first, then the list item at the same
                        // position, and the adapter is refreshed so the view matches.
                        collecNewProInfoes.remove(position);
                        myAdapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.cancel();
                    }
                }).show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
		collect_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {            	
        		String title = "title";
        		// A missing or empty title falls back to the literal "title".
        		if (collecNewProInfoes.get(position).getTitle()!=null&&!"".equalsIgnoreCase(collecNewProInfoes.get(position).getTitle())) {
        				title= collecNewProInfoes.get(position).getTitle().toString();//获取标题
				}
				
				String info= collecNewProInfoes.get(position).getCrawl_url().toString();//获取url
				String count_discuss= collecNewProInfoes.get(position).getKindid().toString();//获取分类
				String ids= collecNewProInfoes.get(position).get_id().toString(); //加载ID
				String conabstract= collecNewProInfoes.get(position).getCon_abstract(); //获取摘要
				String imagelurl= collecNewProInfoes.get(position).getImageurl().toString(); //获取图片地址
				String ultype = collecNewProInfoes.get(position).getUltype();
				String content = collecNewProInfoes.get(position).getContents();

	    		// A flag of "true" marks a news favorite; any other value takes the product path.
	    		if (collecNewProInfoes.get(position).getFlag().equalsIgnoreCase("true")) { //新闻类收藏
		    		NewsProColInfoCach.clearAll();
		    		Intent intent = new Intent();  //跳转网站
		    		HashMap<String,String> myDate=new HashMap<String,String>();
		    		myDate.put("id", ids);
		    		myDate.put("info", info);
		    		myDate.put("title", title);
		    		myDate.put("discuss", count_discuss);
		    		myDate.put("imagelurl",imagelurl);
		    		myDate.put("conabstract", conabstract);
		    		myDate.put("content", "");
		    		myDate.put("mykind", "news");
		    		// This second put replaces the empty "content" stored two lines above.
		    		myDate.put("content", content);
		    		myDate.put("ultype", ultype);
		    		
		    		NewsProColInfoCach.setCache(myDate);
		    		intent.putExtra("First",  "detail");
		    		intent.putExtra("info", info);
		    		intent.putExtra("title", title);
		    		intent.putExtra("discuss", count_discuss);
		    		intent.putExtra("id",ids);
		    		intent.putExtra("mykind","news");
		    		intent.putExtra("imagelurl",imagelurl);
		    		intent.putExtra("conabstract", conabstract);
		    		intent.putExtra("ultype", ultype);
		    		intent.putExtra("content", content);
		    		intent.setClass(UserCenterCollectListActivity.this, WebActivity.class);
		    		startActivity(intent);
				}else{
					// The product path fills two caches: ProduceDetail for the detail screen and
					// NewsProColInfoCach with mykind "produce" and both prices as strings, so 9.5f
					// becomes "9.5".
					ProduceDetail.clearAll();//清空商品详情缓存
				
					HashMap<String, String> myDate=new HashMap<String,String>();
		    		myDate.put("id", ids);
		    		myDate.put("info", info);
		    		myDate.put("title", title);
		    		myDate.put("discuss", count_discuss);
		    		myDate.put("conabstract", conabstract);
		    		myDate.put("content", collecNewProInfoes.get(position).getContents());
		    		myDate.put("imagurl",imagelurl);
		    		myDate.put("block_name","");
		    		ProduceDetail.setCache(myDate);
					Intent intent = new Intent();
					intent.putExtra("First","producedetail");
					intent.putExtra("id",ids);
					intent.setClass(UserCenterCollectListActivity.this, ProduceDetailActivity.class);

		    		NewsProColInfoCach.clearAll();
		    		HashMap<String,String> myDate_=new HashMap<String,String>();
		    		myDate_.put("id", ids);
		    		myDate_.put("info", info);
		    		myDate_.put("title", title);
		    		myDate_.put("discuss", count_discuss);
		    		myDate_.put("conabstract", conabstract);
		    		myDate_.put("mykind", "produce");
		    		String price= String.valueOf(collecNewProInfoes.get(position).getPrice());
		    		String disprice= String.valueOf(collecNewProInfoes.get(position).getDiscount_price());
		    		myDate_.put("disprice", disprice);
		    		myDate_.put("price", price);   		
		    		myDate_.put("imagelurl",imagelurl);
		    		NewsProColInfoCach.setCache(myDate_);
					startActivity(intent);
				}
            }
        });
}
	/**
	 * Reads every collectinfo row for the phone number into CollecNewProInfo objects in cursor
	 * order; it returns null when there are no rows or when any step throws. The cursor and helper
	 * are closed in both cases.
	 */
	public List<CollecNewProInfo>  readSqliteNewProInfo(String table,String phonenum) {
		DataHelper dbHelper = new DataHelper(UserCenterCollectListActivity.this);
		 List<CollecNewProInfo> collecNewProInfoes=new ArrayList<CollecNewProInfo>();
		 Cursor cursor= null;
		 CollecNewProInfo collecNewProInfo = new CollecNewProInfo();
	     try {
	    	// The table name is concatenated as given, while the phone number is quoted by
	    	// sqlEscapeString.
	    	String mysql ="select * from  "+table+" where phone_number="+DatabaseUtils.sqlEscapeString(phonenum);
	    	cursor = dbHelper.getNewsInfo(mysql, null);
	    	if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					 collecNewProInfo = new CollecNewProInfo();
					 // server_id, price and discount_price are parsed from strings; a non-numeric
					 // value throws, and the catch turns the whole result into null.
					 collecNewProInfo.set_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("server_id"))));   
					 collecNewProInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					 collecNewProInfo.setCon_abstract(cursor.getString(cursor.getColumnIndex("con_abstract")));
					 collecNewProInfo.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
					 collecNewProInfo.setCrawl_url(cursor.getString(cursor.getColumnIndex("crawl_url")));
					 collecNewProInfo.setKindid(cursor.getString(cursor.getColumnIndex("kindid")));
					 collecNewProInfo.setPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("price"))));
					 collecNewProInfo.setDiscount_price(Float.parseFloat(cursor.getString(cursor.getColumnIndex("discount_price"))));
					 collecNewProInfo.setClicknumber(cursor.getString(cursor.getColumnIndex("clicknumber")));
					 collecNewProInfo.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
					 collecNewProInfo.setContents(cursor.getString(cursor.getColumnIndex("contents")));
					 collecNewProInfo.setUltype(cursor.getString(cursor.getColumnIndex("ultype")));
					 collecNewProInfoes.add(collecNewProInfo);
					 cursor.moveToNext();
				}
			}else {
				collecNewProInfoes = null;
			}
		} catch(Exception e) {
			collecNewProInfoes = null;
		}
	     if (cursor != null) {
	    	 cursor.close();
	     }
		 dbHelper.close();
		    return collecNewProInfoes;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 响应 物理按键 功能
		switch (keyCode) {// 响应 后退 键功能
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;
	}

}
