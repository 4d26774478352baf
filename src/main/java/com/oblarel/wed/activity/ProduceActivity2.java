/*
 * Shows a grid of products or product folders for one block, fetched as JSON over HTTP when the
 * screen opens. onCreate checks the network and starts readTask. Its background step calls
 * getJson, which turns the reply's "Table" array into Products. Its UI-thread step puts that list
 * in mData, which both MyAdapter and the click listener read. A tap on a product fills two static
 * caches and opens the detail screen, while a tap on a folder opens ZitianNewsActivity. Helpers
 * for a SQLite copy of the rows, keyed by the same column order as getProductsInfo's array, sit
 * alongside.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.oblarel.wed.utility.NewsProColInfoCach;
import com.oblarel.wed.utility.ProduceDetail;
import com.oblarel.wed.utility.Products;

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

public class ProduceActivity2 extends BaseActivity {
		/**
		 * Static, so it is shared by every instance and set again each time onCreate runs.
		 */
		static String apps_id;//appid
	RelativeLayout back_layout;
	private AsyncImageLoader asyncImageLoader;
	private  MyGridView  mListView;	
	
	/**
	 * Backing list for both the adapter and the click listener; it is replaced as a whole, not
	 * appended to, when a fetch returns rows.
	 */
	private List<Products>  mData=new ArrayList<Products>();
	/**
	 * Written by readTask on its background thread and read in onPostExecute, which runs only
	 * after doInBackground has finished.
	 */
	private List<Products>  newData=new ArrayList<Products>();
	List<Products> nextproductses=new ArrayList<Products>();
	ImageView news_main_iv;
	List<Products>  imgNews;
	 
	private Thread  mainThread;
	
	LinearLayout linear_1;
	View  linear; 
	private int  number;//读取推荐新闻的条数
	FrameLayout frameLayout;
	String resolution=null;
	Bitmap bitmap;
	MyAdapter adapter;
	private  int page=1;
	private  int maxPage;
	private boolean loadfinish=true;
	String  Slideshow="2";
	/**
	 * Sent as blocks_id in the request URL, so it chooses which block's products are listed.
	 */
	String  listing = News_Blocks_id;
 public int count=0;
	int   ListPos ;
	/**
	 * Reused by getJson for each parsed row; a new object is made per row before it is added.
	 */
	Products products =null;
	private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
	 HashMap <String, Object> list = null;
	List<Products> FData=new ArrayList<Products>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_newproduce); 		
  		apps_id=getResources().getString(R.string.appsid); 
  		// Throws NumberFormatException if the resource is not a plain integer.
  		number=Integer.parseInt(getResources().getString(R.string.newscount)); 
  		// Holds the width, then "&height=" and the height, ready to be appended after
  		// "width=" in detail URLs.
  		resolution=String.valueOf(getScreenWidth())+"&height="+String.valueOf(getScreenHeight());
  		back_layout=(RelativeLayout) findViewById(R.id.back_layout);
  		mListView = (MyGridView) findViewById(R.id.myListView);
  		// A transparent selector, so pressing a cell shows no highlight.
  		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		mListView.setOnItemClickListener(listener);
  		mListView.setHorizontalSpacing(10);
 		mListView.setVerticalSpacing(5);
  		
  		// With no connection only a toast is shown; no task starts and the grid keeps no adapter.
  		if (!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();

		} else {
			// Made visible before the fetch and hidden again in onPostExecute, whatever the
			// result.
			back_layout.setVisibility(View.VISIBLE);
			//------------加载app数据
			new readTask().execute();
			
			
		}
	}
	/**
	 * Runs getJson off the UI thread, then updates the grid on it.
	 */
	public  class  readTask extends AsyncTask<Object,Void,Void>{
 		@Override
		protected Void doInBackground(Object... arg) {
 			newData  =getJson(apps_id,listing,true);
			return null;
		}
		@Override
		protected void onPostExecute(Void unused) {
			back_layout.setVisibility(View.GONE);
			// Null and empty are told apart: null means the request got no reply or one that could
			// not be read, while an empty list means the server answered with nothing to show.
			if(newData!=null && newData.size()!=0){
				mData=newData;
				adapter=new MyAdapter(ProduceActivity2.this);
  				mListView.setAdapter(adapter);

			}else if(newData==null){
				Toast.makeText(ProduceActivity2.this, "网速不给力，加载数据失败", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(ProduceActivity2.this, "暂无数据", Toast.LENGTH_SHORT).show();
			}
		}
 	} 
	
	/**
	 * Renders each entry of mData as a cell with an image, a title and an optional top badge.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null; 
		private boolean mBusy = false;
		 private ImageLoader mImageLoader;
		BitmapCache1 mBCache;	
		 
		public MyAdapter(Context context) { 
			this.mInflater = LayoutInflater.from(context); 
			mImageLoader = new ImageLoader(context); 					
		}
		
		/**
		 * While busy, getView skips starting image loads and shows the default picture instead.
		 */
		public void setFlagBusy(boolean busy)
		{
			this.mBusy = busy;
		}
		public ImageLoader getImageLoader()
		{
			return mImageLoader;
		}
		
		public BitmapCache1 getBitmapCache1()
		{
			return mBCache;
		}		
		@Override
		public int getCount() {
			// Reads the outer mData each time, so a replaced list is seen after the adapter is
			// notified or set again.
			return mData == null ? 0 : mData.size();
		} 
		@Override
		public Object getItem(int position) { 
			// Returns the index, not the Products object; the click listener indexes mData itself.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		} 

		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null; 
			// Inflates and caches the child views only for a new cell; recycled cells reuse the
			// holder stored in the tag.
			if (convertView == null) { 
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.produce_item, null); 
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title); 
				holder.istop_iv=(ImageView) convertView.findViewById(R.id.istop_iv);
 				convertView.setTag(holder);
			} else { 
				holder = (ViewHolder) convertView.getTag(); 			
			}
			
			// Any IsTop value other than "0" (case ignored) shows the badge; a null value would
			// throw here.
			if(mData.get(position).getIstop().equalsIgnoreCase("0")){
				holder.istop_iv.setVisibility(View.GONE);
			}else{
				holder.istop_iv.setVisibility(View.VISIBLE);
			}
			// A flag of "0" marks a product, which shows its title; any other flag is a folder,
			// shown by its block name.
			if(mData.get(position).getFlag().equalsIgnoreCase("0")){
			 
				String title=mData.get(position).getTitle();
				holder.title.setText(title); 
			}else{
				//文件夹
				
				String title=mData.get(position).getBlock_name();
				holder.title.setText(title); 
			}
			
			// The default background is set first so a recycled cell never keeps the previous
			// item's picture while a new one loads.
			String myimageURL = mData.get(position).getImageurl().toString();
			holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
			
			if (myimageURL != null && !myimageURL.equalsIgnoreCase("")) {
				if (!mBusy) { 
					// This one image URL is not fetched; a bundled product picture is shown in its
					// place.
					if(myimageURL.equalsIgnoreCase("http://www.vendor.example/images/productimage.png")){
						holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.producedefault));
					}else{
						mImageLoader.DisplayImage(myimageURL, holder.img, false);	
					}
					
					
				} else { 				
					holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
				}	
			} else { 
				holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_pic));
			}
		
			
			return convertView;
		} 
	}
  

	/**
	 * Holds the child views looked up once per inflated cell.
	 */
	public class ViewHolder {
		public ImageView img;
		public TextView title;	
		public ImageView istop_iv;
		public TextView about;
		public TextView sale;
		public TextView price;
		public TextView newprice;
 				
	} 
	//==================================三.解析JSON数据======================================//
		private List<Products> getJson(String apps_id,String blocks_id,boolean onchenged){
			// Returns the parsed list, an empty list when the reply has no "Table" key or
			// onchenged is false, or null when the request returned null or any step threw.
			List<Products> productses=new ArrayList<Products>();
			try{   
				//根据id去找相关产品
				String ipaddress="http://api.vendor.example:8181/Default.aspx?type=AppProductsBlocks&apps_id="+apps_id+"&blocks_id="+blocks_id;
				// Fills the activity's apps_id and listing values into the AppProductsBlocks
				// query.
				String jsonstr =HttpDataUtils.getJsonData(ipaddress);
				if(jsonstr!=null){
				JSONObject jsonObject = new JSONObject(jsonstr);				 	 			
				if(jsonObject.has("Table")){
					JSONArray  array =new JSONArray(jsonObject.getString("Table").toString());              
					// Rows are parsed only when onchenged is true; readTask always passes true.
					if(onchenged){
	 				  	for(int i=0;i<array.length();i++){
	  				  		JSONObject json_data=(JSONObject) array.get(i);
 	  				  	getProductsInfo(json_data);
  				  		products=new Products();
	    				products.set_id(json_data.getInt("id"));
	    				products.setTitle(json_data.getString("title"));
	    				// Because resolution already carries "&height=", the URL ends up with both
	    				// width and height before pid.
	    				products.setCrawl_url("http://api.vendor.example:8282/163/ProductsDetial.aspx?width="+resolution+"&pid="+json_data.getString("id"));
	    				if(json_data.getString("abstract")!=null && !"".equalsIgnoreCase(json_data.getString("abstract"))){
	    				products.setCon_abstract(json_data.getString("abstract"));
	    				}else{
	    					products.setCon_abstract("");
	    				}
	    				// An empty updatetime falls back to createtime, so both are passed through
	    				// ToDateTime and must match its input pattern.
	    				if(json_data.getString("updatetime")!=null && !"".equalsIgnoreCase(json_data.getString("updatetime"))){
		    				products.setUpdatetime(ToDateTime(json_data.getString("updatetime")));
		    				}else{
		    					products.setUpdatetime(ToDateTime(json_data.getString("createtime")));
		    				} 
	    				 products.setCreatetime(TopicNews1.ToDateTime(json_data.getString("createtime")));
	    				if(json_data.getString("imageurl")!=null){
	    				products.setImageurl(json_data.getString("imageurl"));
	    				}
	    				// Blank price strings become 0; non-numeric ones throw and make the whole
	    				// result null.
	    				if(json_data.getString("price")!=null && !"".equalsIgnoreCase(json_data.getString("price"))){
		    				products.setPrice(Float.parseFloat(json_data.getString("price").trim()));
		    				}else{
		    					products.setPrice(Float.parseFloat("0"));
		    				}
	    				if(json_data.getString("discount_price")!=null && !"".equalsIgnoreCase(json_data.getString("discount_price"))){
		    				products.setDiscount_price(Float.parseFloat(json_data.getString("discount_price").trim()));
		    				}else{
		    					products.setDiscount_price(Float.parseFloat("0"));
		    				}
	    				
	    				products.setBlock_name(json_data.getString("block_name"));
	    				products.setContents(json_data.getString("contents"));
	    				products.setIstop(json_data.getString("IsTop"));
	    				products.setFlag(json_data.getString("flag"));
  				  		productses.add(products);  
 	 			    }
				}	    			    				     				  
		    }
			}else {
		    	// A null reply is kept apart from an empty list, so readTask can show the
		    	// network-failure toast.
		    	productses=null;
		    } 
			 
			}catch (Exception e) {
				e.printStackTrace();
				productses=null;
			}  
			
			return productses;
		}  
		/**
		 * Builds the DELETE from the raw table name, column name and value; failures are printed
		 * and swallowed.
		 */
		public  void delSqliteNewInfo(String tableName,String modem,String blocks_id){
			try{
				DataHelper dbHelper = new DataHelper(this); 
				dbHelper.deleteNews("delete from  "+tableName+"  where  "+modem+"="+blocks_id);
				dbHelper.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		//解析json数据，分离规则
		public String[] getProductsInfo(JSONObject jsonObject){
			// Slot order matches the column list in addSqliteProductsInfo: 0 id, 1 apps_id, 2
			// blocks_id, 3 block_name, 4 title, 5 abstract, 6 createtime, 7 updatetime, 8
			// imageurl, 9 price, 10 discount_price, 11 crawl_url, 12 contents, 13 istop, 14 flag,
			// 15 prent_id. On a JSONException the remaining slots stay null.
			String[] newsInfo = new String[16];
			try {
		 		newsInfo[0]=jsonObject.getString("id");
		 		newsInfo[1]=jsonObject.getString("apps_id");
		 		newsInfo[2]=jsonObject.getString("blocks_id");
		 		newsInfo[3]=jsonObject.getString("block_name");
		 		newsInfo[4]=jsonObject.getString("title");
		 		newsInfo[5]=jsonObject.getString("abstract");
		 		newsInfo[6]=TopicNews1.ToDateTime(jsonObject.getString("createtime"));
		 		if(jsonObject.getString("updatetime")!=null && !"".equalsIgnoreCase(jsonObject.getString("updatetime"))){
		 			// Uses createtime when updatetime is blank, as getJson does, so the stored
		 			// sort key is never empty.
		 			newsInfo[7]=ProduceActivity2.ToDateTime(jsonObject.getString("updatetime"));
	    				}else{
	    					newsInfo[7]=ProduceActivity2.ToDateTime(jsonObject.getString("createtime"));
	    				}
		 		 
		 		newsInfo[8]=jsonObject.getString("imageurl");
		 		if(jsonObject.getString("price")!=null && !"".equalsIgnoreCase(jsonObject.getString("price"))){
		 		newsInfo[9]=jsonObject.getString("price").trim();
		 		}else{
		 	 		newsInfo[9]="0";
		 		}
		 		if(jsonObject.getString("discount_price")!=null && !"".equalsIgnoreCase(jsonObject.getString("discount_price"))){
        			newsInfo[10]=jsonObject.getString("discount_price").trim();
		 		}else{
		 	 		newsInfo[10]="0";
		 		}
         		newsInfo[11]="http://api.vendor.example:8282/163/ProductsDetial.aspx?width="+resolution+"&pid="+jsonObject.getString("id");
         	     		newsInfo[12]=jsonObject.getString("contents");
         		newsInfo[13]=jsonObject.getString("IsTop");
         		newsInfo[14]=jsonObject.getString("flag");
         		newsInfo[15]=jsonObject.getString("prent_id");
         		 
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return newsInfo;
		}
		 
		/**
		 * 向数据库中插入数据
		 */
		public void addSqliteProductsInfo(String tableName,String[] newsInfo){
			// Expects the 16-slot array from getProductsInfo, bound in order to the sixteen
			// placeholders; errors are printed and the row is not stored.
			try{
				DataHelper dbHelper = new DataHelper(this);
				String sql="insert into  "+tableName+"(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,imageurl,price,discount_price,crawl_url,contents,istop,flag,prent_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				dbHelper.saveNewsInfo(sql, newsInfo);
				dbHelper.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	//从数据库中读取内容
		public List<Products> readSqlitProductsInfo(String tableName ,String blocks_id ,String[] alias,String modem,int  flag   ){
			// Returns rows newest first, or null when none match or any step fails.
			DataHelper dbHelper = new DataHelper(this);
 			Cursor cursor=null;
			List<Products> productses =new ArrayList<Products>();
	 		Products products=new Products(); 
	  		try {
	  			// Keeps only rows whose modem column equals blocks_id and whose flag matches, so
	  			// products (0) and folders can be read apart.
	  			String mysql="select * from  "+tableName+"  where  "+modem+"="+blocks_id+"   and  flag="+flag+"  order by  updatetime desc";
	  			cursor = dbHelper.getNewsInfo(mysql, alias); 
				// No match gives null rather than an empty list, the same as a failure.
				if(cursor!=null &&cursor.getCount()>0){
	              while (cursor.moveToNext()) {
	            	 products=new Products();
	  				products.set_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
	  				products.setApps_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("apps_id"))));
	  				products.setBlock_name(cursor.getString(cursor.getColumnIndex("block_name")));
	  				products.setBlocks_id(Integer.parseInt(cursor.getString(cursor.getColumnIndex("blocks_id"))));
	  				products.setTitle(cursor.getString(cursor.getColumnIndex("title")));
	  				products.setCon_abstract(cursor.getString(cursor.getColumnIndex("abstract")));
	  				products.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
 	   				products.setUpdatetime(cursor.getString(cursor.getColumnIndex("updatetime")));
	  				products.setImageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
 	   				// Prices are stored as text and parsed back; a non-numeric value ends the loop
 	   				// and returns null.
 	   				products.setPrice(Float.parseFloat(cursor.getString(cursor.getColumnIndex("price"))));
	  				products.setDiscount_price(Float.parseFloat(cursor.getString(cursor.getColumnIndex("discount_price"))));
	  				products.setCrawl_url(cursor.getString(cursor.getColumnIndex("crawl_url")));
 	  				products.setContents(cursor.getString(cursor.getColumnIndex("contents")));
	  				products.setIstop(cursor.getString(cursor.getColumnIndex("istop")));
	   				products.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
 				    productses.add(products);		
	              }
	            }else {         
	            	productses=null;
	            }
				} catch (Exception e) {
 					e.printStackTrace();
 					productses=null;
				}
 				 // The cursor and helper are closed after the try, whether reading succeeded or
 				 // not.
 				 if(cursor!=null){
 					 cursor.close();
 				 }
				 dbHelper.close();
			
			return productses;
		 
		}
	@Override
	protected void onDestroy() {
		// Only asks for a collection before the normal teardown; no fields are cleared here.
		System.gc();
		super.onDestroy();
	}
	
	/**
	 * Rewrites a time from "yyyy/MM/dd HH:mm:ss" to "yyyy-MM-dd HH:mm:ss", so slashes in the date
	 * part become dashes and the clock part is kept.
	 */
	public static String ToDateTime(String datetime){
		SimpleDateFormat sdfFrom = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");//输入的规则
		SimpleDateFormat sdfTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//输出的规则
		Date now = null;
		try {
			now = sdfFrom.parse(datetime);
		} catch (ParseException e) {
					 e.printStackTrace();
		}
		
		// After a parse failure now is still null; formatting it throws, and in getJson that makes
		// the whole list null.
		return sdfTo.format(now);
	     
	}
	
	//点击事件的监听 
	 AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v,
	        	int pos, long rowId) {
	        	// Guards the lookups below against a position past the end of mData.
	        	if(pos<=mData.size()){
 	        			String info=mData.get(pos).getCrawl_url().toString();
	        			String count_discuss="0";
	        			String id = mData.get(pos).get_id().toString();
	        			 String conabstract=mData.get(pos).getCon_abstract();
	        			String name=mData.get(pos).getBlock_name();
	        			// Flag 0 opens the product detail screen; any other flag opens the folder
	        			// as a second-level list.
	        			if( Integer.parseInt(mData.get(pos).getFlag())==0){
	        			 String title="";
	        			if(mData.get(pos).getTitle()!=null && !"".equalsIgnoreCase(mData.get(pos).getTitle())){
	        				  title=mData.get(pos).getTitle().toString();
	        				}
 	        	  		// Cleared before the put, so the detail screen sees only this product's
 	        	  		// values.
 	        	  		NewsProColInfoCach.clearAll();
	        			HashMap<String,String> pm=new HashMap<String,String>();	 
	        			String price=String.valueOf(mData.get(pos).getPrice()); 
	        			String disprice=String.valueOf(mData.get(pos).getDiscount_price());
	        			String imageurl=mData.get(pos).getImageurl().toString();
	        			 String  contents=mData.get(pos).getContents();
	        			 pm.put("id", id);
		        		 pm.put("info", info);
		        		 pm.put("title", title);
		        		 pm.put("discuss",count_discuss);
		        		 pm.put("conabstract", conabstract);
		        		 pm.put("mykind", "produce");
		        		 pm.put("disprice", disprice); 
		        		 pm.put("price", price);
		        		 // The two caches use different keys for the image URL: imagelurl here and
		        		 // imagurl in ProduceDetail below.
		        		 pm.put("imagelurl", imageurl);
		        		 pm.put("content", contents);
	 		        	NewsProColInfoCach.setCache(pm);
	        	   		// A second static cache for the same product, filled from mData again
	        	   		// rather than from the map above.
	        	   		ProduceDetail.clearAll();
	        			HashMap<String,String> cache=new HashMap<String,String>();
	        			cache.put("info",mData.get(pos).getCrawl_url().toString()); 
	        			cache.put("title",mData.get(pos).getTitle());
	        			cache.put("id",mData.get(pos).get_id().toString());
	 	        	    cache.put("conabstract",mData.get(pos).getCon_abstract());
	        	    	cache.put("content",mData.get(pos).getContents());
	        		    cache.put("imagurl",mData.get(pos).getImageurl());
	        		    cache.put("block_name",mData.get(pos).getBlock_name());
	        			ProduceDetail.setCache(cache);
	        			Intent intent=new Intent();
		        		// First tells the target which kind of page to show; Second passes on
		        		// ZitianNewsActivity.positions.
		        		intent.putExtra("First","producedetail"); 	
		        		intent.putExtra("id",id); 
 		        		intent.putExtra("Second",ZitianNewsActivity.positions);  
	        			intent.setClass(ProduceActivity2.this, ProduceDetailActivity.class);
	        			startActivity(intent);
	        			}else{
	        				//进入二级页面
	        				Intent intent=new Intent(); 
				    		 // Folders go to ZitianNewsActivity through intent extras only, with
				    		 // no static cache filled.
				    		 intent.putExtra("First","produce2"); 	
				    		 intent.putExtra("info",info);
				    		 intent.putExtra("discuss",count_discuss);
				    		 intent.putExtra("id",id);
				    		 intent.putExtra("mykind","produce");
				    		 intent.putExtra("conabstract",conabstract);
				    		 intent.putExtra("name",name);
 				    		 intent.putExtra("Second",ZitianNewsActivity.positions);   
					    	 intent.setClass(ProduceActivity2.this, ZitianNewsActivity.class);
				    		 startActivity(intent);
	        			}
	        		}
	        	}
	    };
	
}
