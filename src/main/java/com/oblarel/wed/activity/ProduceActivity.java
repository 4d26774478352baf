/*
 * Shows one block's products in a grid, filled first from a local SQLite cache and then refreshed
 * from an HTTP JSON source. onCreate reads cached rows and shows them, then, if a network is
 * present, starts readTask. readTask runs getJson off the UI thread: getJson clears the block's
 * cached rows, saves each fetched item through getProductsInfo and addSqliteProductsInfo, and
 * builds Products objects. onPostExecute then swaps those objects into mData and rebuilds the
 * adapter. mData is the shared state that the adapter, the click listener and the task's result
 * step all read; tapping an item opens a detail or list screen, depending on the item's flag.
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

/**
 * 产品列表界面
 *
 */
public class ProduceActivity extends BaseActivity {

    /**
     * Read from a string resource in onCreate and sent as the apps_id query parameter; being
     * static, it is shared by every instance of this activity.
     */
    static String apps_id;
    int ListPos;
    RelativeLayout back_layout; // 读取信息动画层
    private MyGridView mListView;// 产品列表
    /**
     * The list the adapter and click listener read by position; new data replaces the whole
     * reference rather than changing it in place.
     */
    private List<Products> mData = new ArrayList<Products>();// 产品数据
    /**
     * Result of the latest load. The background task writes it and onPostExecute reads it on the
     * UI thread, so it is only copied into mData from the UI thread.
     */
    private List<Products> newData = new ArrayList<Products>();// 产品数据
    MyAdapter adapter;
    LinearLayout linear_1;
    FrameLayout frameLayout;
    List<Products> nextproductses = new ArrayList<Products>();
    private int page = 1;
    private boolean loadfinish = true;
    private TextView first_title;
    String Slideshow = "2";
    ImageView news_main_iv;
    List<Products> imgNews;
    View linear;
    /**
     * Block id used both as the blocks_id query parameter and in the cache's where clauses; it
     * takes the inherited field's value when the activity object is built.
     */
    String listing = News_Blocks_id;
    Bitmap bitmap;
    public int a = 0;
    private Thread mainThread;
    private int maxPage;
    private int number;// 读取数据条数
    String resolution;
    /**
     * Reused across the parsing loop in getJson; each JSON item gets a new Products assigned here
     * before it is added to the result.
     */
    Products products = null;
    private AsyncImageLoader asyncImageLoader;
    private List<Map<String, Object>> newsList = new ArrayList<Map<String, Object>>();
    HashMap<String, Object> list = null;
    List<Products> FData = new ArrayList<Products>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newproduce);
        apps_id = getResources().getString(R.string.appsid);
        // Integer.parseInt throws NumberFormatException if the resource text is not a whole
        // number, which would stop onCreate.
        number = Integer.parseInt(getResources().getString(R.string.newscount));
        // Becomes the width and height query values of the detail URL. For example, with a screen
        // width of 720 and a height of 1280 it is "720&height=1280", giving
        // "...?width=720&height=1280&pid=<id>".
        resolution = getScreenWidth() + "&height=" + getScreenHeight();
        back_layout = (RelativeLayout) findViewById(R.id.back_layout);
        mListView = (MyGridView) findViewById(R.id.myListView);
        // A transparent selector, so pressed grid items show no highlight.
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.setOnItemClickListener(listener);
        mListView.setHorizontalSpacing(10);
        mListView.setVerticalSpacing(5);
        // Cache lookup in two steps: rows whose prent_id equals the block with flag 1, and if
        // there are none, rows whose blocks_id equals the block with flag 0. readSqlitProductsInfo
        // returns null both for no rows and on error, hence the null-or-empty tests.
        newData = readSqlitProductsInfo("products", listing, null,
                "prent_id", 1);
        if (newData == null || newData.size() == 0) {
            newData = readSqlitProductsInfo("products", listing,
                    null, "blocks_id", 0);

        }
        // The adapter is only attached when the cache had rows; otherwise the grid stays empty
        // until readTask finishes.
        if (newData != null && newData.size() != 0) {
            mData = newData;
            adapter = new MyAdapter(this);

            mListView.setAdapter(adapter);
        }
        // Offline, whatever the cache supplied stays on screen and no refresh runs. Online, the
        // loading layer is shown here and hidden only in onPostExecute.
        if (!NetUtil.isNetworkConnected(this)) {
            Toast.makeText(this, "请检查网络连接状态", Toast.LENGTH_LONG).show();
        } else {
            back_layout.setVisibility(View.VISIBLE);
            readTask task = new readTask();
            task.execute();
        }

    }

    /**
     * Started once from onCreate; it carries no parameters or progress and leaves its result in
     * newData.
     */
    public class readTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... arg0) {
            // Passing true makes getJson replace the cached rows and build the list; with false it
            // would return an empty list even when the server sends items.
            newData = getJson(apps_id, listing, true);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The loading layer is hidden whatever the outcome.
            back_layout.setVisibility(View.GONE);
            // A non-empty result replaces the grid contents. Null gives the network-failure toast,
            // and an empty list the no-data toast; in both cases any cached items already shown
            // stay in place.
            if (newData != null && newData.size() != 0) {
                mData = newData;
                adapter = new MyAdapter(ProduceActivity.this);
                mListView.setAdapter(adapter);
            } else {
                if (newData == null) {
                    Toast.makeText(ProduceActivity.this, "网速不给力，加载数据失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ProduceActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // **************************产品列表的item监听******************
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

        // Branches on the tapped item's flag: 0 hands the item to ProduceDetailActivity through
        // two static caches, and any other value opens ZitianNewsActivity with the data in intent
        // extras.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowId) {
            if (position > mData.size())
                return;

            String info = mData.get(position).getCrawl_url().toString();
            String count_discuss = "0";
            String id = mData.get(position).get_id().toString();
            String conabstract = mData.get(position).getCon_abstract();
            String name = mData.get(position).getBlock_name();
            // The flag text is parsed as an int, so a non-numeric flag throws here; the adapter
            // compares the same field as the string "0".
            if (Integer.parseInt(mData.get(position).getFlag()) == 0) {
                String title = "";
                // A null or blank title becomes "" in the first cache, while the second cache
                // below stores getTitle() as is, null included.
                if (mData.get(position).getTitle() != null
                        && !"".equalsIgnoreCase(mData.get(position).getTitle())) {
                    title = mData.get(position).getTitle().toString();
                }
                // The cache is cleared before being filled, so only the tapped item's values are
                // left in it. The reading screen must use these exact key strings, including
                // "imagelurl" here against "imagurl" in ProduceDetail.
                NewsProColInfoCach.clearAll();
                HashMap<String, String> cacheMap = new HashMap<String, String>();
                // Prices are floats turned to text, so 12.5f becomes "12.5" and a price of 0
                // becomes "0.0".
                String price = String.valueOf(mData.get(position).getPrice());
                String disprice = String.valueOf(mData.get(position)
                        .getDiscount_price());
                String imageurl = mData.get(position).getImageurl().toString();
                String content = mData.get(position).getContents();
                cacheMap.put("id", id);
                cacheMap.put("info", info);
                cacheMap.put("title", title);
                cacheMap.put("discuss", count_discuss);
                cacheMap.put("conabstract", conabstract);
                cacheMap.put("mykind", "produce");
                cacheMap.put("disprice", disprice);
                cacheMap.put("price", price);
                cacheMap.put("imagelurl", imageurl);
                cacheMap.put("content", content);
                NewsProColInfoCach.setCache(cacheMap);
                // A second cache filled with a partly overlapping set of fields, also cleared
                // first so no earlier item's values remain.
                ProduceDetail.clearAll();
                HashMap<String, String> cacheMaps = new HashMap<String, String>();

                cacheMaps.put("info", mData.get(position).getCrawl_url()
                        .toString());
                cacheMaps.put("title", mData.get(position).getTitle());
                cacheMaps.put("id", mData.get(position).get_id().toString());
                cacheMaps.put("conabstract", mData.get(position).getCon_abstract());
                cacheMaps.put("content", mData.get(position).getContents());
                cacheMaps.put("imagurl", mData.get(position).getImageurl());
                cacheMaps.put("block_name", mData.get(position).getBlock_name());
                ProduceDetail.setCache(cacheMaps);
                Intent intent = new Intent();
                // "First" tells the next screen what kind of request this is: "producedetail" here
                // and "produce2" in the other branch.
                intent.putExtra("First", "producedetail");
                intent.putExtra("id", id);
                intent.putExtra("Second", ZitianNewsActivity.positions);
                intent.setClass(ProduceActivity.this, ProduceDetailActivity.class);
                startActivity(intent);

            } else {
                // The list-screen branch sends its values as extras instead of caches; "name"
                // carries the block name, which the adapter also shows as the title of these
                // items.
                Intent intent = new Intent();
                intent.putExtra("First", "produce2");
                intent.putExtra("info", info);
                intent.putExtra("discuss", count_discuss);
                intent.putExtra("id", id);
                intent.putExtra("mykind", "produce");
                intent.putExtra("conabstract", conabstract);
                intent.putExtra("name", name);
                intent.putExtra("Second", ZitianNewsActivity.positions);
                intent.setClass(ProduceActivity.this, ZitianNewsActivity.class);
                startActivity(intent);
            }

        }
    };

    // 获取产品数据
    private List<Products> getJson(String apps_id, String blocks_id, boolean flag) {
        // Returns a list of products on success, an empty list when the response has no "Table"
        // key or flag is false, and null when no data came back or any step threw.
        List<Products> productses = new ArrayList<Products>();
        try {
            String ipaddress = "http://api3.backend.example:8181/Default.aspx?type=AppProductsBlocks&apps_id=" + apps_id
                    + "&blocks_id=" + blocks_id;
            String jsonData = HttpDataUtils.getJsonData(ipaddress);
            if (jsonData != null) {
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("Table")) {
                    JSONArray array = new JSONArray(jsonObject.getString("Table")
                            .toString());
                    // Cache replacement and list building both happen only when flag is true.
                    if (flag) {
                        // Rows are deleted by both prent_id and blocks_id, so rows found by either
                        // of onCreate's lookups are removed before reinsertion and a refresh does
                        // not duplicate them.
                        delSqliteNewInfo("products",
                                "prent_id", blocks_id);
                        delSqliteNewInfo("products", "blocks_id",
                                blocks_id);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json_data = (JSONObject) array.get(i);
                            // Each item is written to the database before its Products object is
                            // built. If a later item throws, the rows already inserted stay, while
                            // the catch turns the whole result into null.
                            String productsInfo[] = getProductsInfo(json_data);
                            addSqliteProductsInfo("products",
                                    productsInfo);
                            products = new Products();
                            products.set_id(json_data.getInt("id"));
                            products.setTitle(json_data.getString("title"));
                            // Same detail address as column 11 of the saved row: resolution plus
                            // the item's id, so the cached and live objects agree.
                            products.setCrawl_url("http://api3.backend.example:8282/163/ProductsDetial.aspx?width=" + resolution + "&pid=" +
                                    json_data.getString("id"));
                            // org.json's getString throws JSONException when a key is absent, so a
                            // missing field ends the loop through the catch below rather than
                            // reaching the else branch.
                            if (json_data.getString("abstract") != null && !"".equalsIgnoreCase(json_data.getString("abstract"))) {
                                products.setCon_abstract(json_data.getString("abstract"));
                            } else {
                                products.setCon_abstract("");
                            }
                            // A blank updatetime falls back to createtime. Either value is
                            // converted from the slash form to the dash form by ToDateTime.
                            if (json_data.getString("updatetime") != null && !"".equalsIgnoreCase(json_data.getString("updatetime"))) {
                                products.setUpdatetime(ToDateTime(json_data.getString("updatetime")));
                            } else {
                                products.setUpdatetime(ToDateTime(json_data.getString("createtime")));
                            }
                            products.setCreatetime(TopicNews1
                                    .ToDateTime(json_data.getString("createtime")));
                            if (json_data.getString("imageurl") != null) {
                                products.setImageurl(json_data
                                        .getString("imageurl"));
                            }
                            // Blank prices become 0; otherwise the text is trimmed and parsed, so
                            // " 99.00 " gives 99.0. Non-numeric text throws NumberFormatException,
                            // which makes the whole result null.
                            if (json_data.getString("price") != null && !"".equalsIgnoreCase(json_data.getString("price"))) {
                                products.setPrice(Float.parseFloat(json_data
                                        .getString("price").trim()));
                            } else {
                                products.setPrice(Float.parseFloat("0"));
                            }
                            if (json_data.getString("discount_price") != null && !"".equalsIgnoreCase(json_data.getString("discount_price"))) {
                                products.setDiscount_price(Float
                                        .parseFloat(json_data
                                                .getString("discount_price")
                                                .trim()));
                            } else {
                                products.setDiscount_price(Float.parseFloat("0"));
                            }

                            products.setBlock_name(json_data
                                    .getString("block_name"));
                            products.setContents(json_data
                                    .getString("contents"));
                            // IsTop and flag are kept as text; the adapter and click listener test
                            // them against "0".
                            products.setIstop(json_data.getString("IsTop"));
                            products.setFlag(json_data.getString("flag"));
                            productses.add(products);
                        }
                    }
                }
            } else {
                // Null means the HTTP call gave nothing, or its answer could not be read, and is
                // shown as a failure. An empty list means the server answered with no items.
                productses = null;
            }
        } catch (Exception e) {

            // Any failure, whether network, JSON, number or date, ends in null, so onPostExecute
            // shows the failure toast.
            e.printStackTrace();
            productses = null;
        }
        return productses;
    }

    /**
     * 将产品json数据转换为数据库字段数组
     *
     * @param json_data
     * @return
     */
    public String[] getProductsInfo(JSONObject json_data) {
        // Slot i holds the value for column i of the insert in addSqliteProductsInfo, in the same
        // order, so both must change together. Slot 15, prent_id, is only saved to the database;
        // getJson does not copy it into Products.
        String productsInfo[] = new String[16];
        try {
            productsInfo[0] = json_data.getString("id");
            productsInfo[1] = json_data.getString("apps_id");
            productsInfo[2] = json_data.getString("blocks_id");
            productsInfo[3] = json_data.getString("block_name");
            productsInfo[4] = json_data.getString("title");
            productsInfo[5] = json_data.getString("abstract");
            // createtime goes through TopicNews1.ToDateTime, while updatetime uses this class's
            // ToDateTime.
            productsInfo[6] = TopicNews1.ToDateTime(json_data
                    .getString("createtime"));
            if (json_data.getString("updatetime") != null && !"".equalsIgnoreCase(json_data.getString("updatetime"))) {
                productsInfo[7] = ToDateTime(json_data.getString("updatetime"));
            } else {
                productsInfo[7] = ToDateTime(json_data.getString("createtime"));
            }

            productsInfo[8] = json_data.getString("imageurl");
            if (json_data.getString("price") != null && !"".equalsIgnoreCase(json_data.getString("price"))) {
                productsInfo[9] = json_data.getString("price").trim();
            } else {
                productsInfo[9] = "0";
            }

            if (json_data.getString("discount_price") != null && !"".equalsIgnoreCase(json_data.getString("discount_price"))) {
                productsInfo[10] = json_data.getString("discount_price").trim();
            } else {
                productsInfo[10] = "0";
            }

            productsInfo[11] = "http://api3.backend.example:8282/163/ProductsDetial.aspx?width=" + resolution
                    + "&pid=" + json_data.getString("id");
            productsInfo[12] = json_data.getString("contents");
            productsInfo[13] = json_data.getString("IsTop");
            productsInfo[14] = json_data.getString("flag");
            productsInfo[15] = json_data.getString("prent_id");
        } catch (JSONException e) {
            // A missing key stops the filling; the slots after it stay null and the partly filled
            // array is still returned.
            e.printStackTrace();
        }
        return productsInfo;
    }

    /**
     * 将获取到的产品信息存入数据库
     *
     * @param productsInfo
     */
    public void addSqliteProductsInfo(String tablename, String productsInfo[]) {
        try {
            // A DataHelper is opened and closed for each row. Errors are printed and swallowed, so
            // one failed insert does not stop getJson's loop.
            DataHelper dbHelper = new DataHelper(ProduceActivity.this);
            dbHelper.saveNewsInfo(
                    "insert into  "
                            + tablename
                            + "(_id,apps_id,blocks_id,block_name,title,abstract,createtime,updatetime,imageurl,price,discount_price,crawl_url,contents,istop,flag,prent_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    productsInfo);
            dbHelper.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * 读取本地产品数据，按modem字段与flag筛选
     *
     * @param tablename
     * @param blocks_id
     * @param productsInfo
     * @param modem
     * @return
     */
    public List<Products> readSqlitProductsInfo(String tablename,
                                                String blocks_id, String productsInfo[], String modem, int flag) {
        // Returns the matching rows newest first, or null when there are none or any column fails
        // to parse.
        DataHelper dbHelper = new DataHelper(ProduceActivity.this);
        List<Products> productses = new ArrayList<Products>();
        Cursor cursor = null;
        try {
            // The block id and flag are joined into the SQL text unquoted, so the id is compared
            // as a number. With modem "prent_id", id 12 and flag 1 the query is "select * from
            // products where prent_id=12 and flag=1 order by updatetime desc". Because updatetime
            // is stored in the zero-padded dash form, text order matches time order.
            String sql = "select * from  " + tablename + "  where  " + modem
                    + "=" + blocks_id + "   and  flag=" + flag
                    + "  order by  updatetime desc";
            cursor = dbHelper.getNewsInfo(sql, productsInfo);

            // No rows gives null rather than an empty list; the callers in onCreate test for both.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Products product = new Products();
                    // _id, apps_id and blocks_id are parsed as ints and the prices as floats; a
                    // null or non-numeric value throws, and the catch returns null.
                    product.set_id(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("_id"))));
                    product.setApps_id(Integer.parseInt(cursor.getString(cursor
                            .getColumnIndex("apps_id"))));
                    product.setBlock_name(cursor.getString(cursor
                            .getColumnIndex("block_name")));
                    product.setBlocks_id(Integer.parseInt(cursor
                            .getString(cursor.getColumnIndex("blocks_id"))));
                    product.setTitle(cursor.getString(cursor
                            .getColumnIndex("title")));
                    product.setCon_abstract(cursor.getString(cursor
                            .getColumnIndex("abstract")));
                    product.setCreatetime(cursor.getString(cursor
                            .getColumnIndex("createtime")));
                    product.setUpdatetime(cursor.getString(cursor
                            .getColumnIndex("updatetime")));
                    product.setImageurl(cursor.getString(cursor
                            .getColumnIndex("imageurl")));
                    product.setPrice(Float.parseFloat(cursor.getString(cursor
                            .getColumnIndex("price"))));
                    product.setDiscount_price(Float.parseFloat(cursor
                            .getString(cursor.getColumnIndex("discount_price"))));
                    product.setCrawl_url(cursor.getString(cursor
                            .getColumnIndex("crawl_url")));
                    product.setContents(cursor.getString(cursor
                            .getColumnIndex("contents")));
                    product.setIstop(cursor.getString(cursor
                            .getColumnIndex("istop")));
                    product.setFlag(cursor.getString(cursor
                            .getColumnIndex("flag")));
                    productses.add(product);
                }
            } else {
                productses = null;
            }
        } catch (Exception e) {
            productses = null;
            e.printStackTrace();
        }
        // The cursor and helper are closed after success and after failure alike.
        if (cursor != null) {
            cursor.close();
        }
        dbHelper.close();
        return productses;
    }

    /**
     * 删除mode字段等于传入id的所有产品
     *
     * @param table
     * @param id
     */
    public void delSqliteNewInfo(String table, String mode, String id) {
        try {
            DataHelper dbHelper = new DataHelper(ProduceActivity.this);
            // Removes every row of the table whose given column equals the id, e.g. "delete from
            // products where blocks_id=12"; errors are printed and ignored.
            dbHelper.deleteNews("delete from  " + table + "  where  " + mode
                    + "=" + id);
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        // Requests a garbage collection before the activity is torn down.
        System.gc();

        super.onDestroy();
    }

    /**
     * 构建产品数据适配器
     *
     */
    public class MyAdapter extends BaseAdapter {

        /**
         * Reads the activity's mData directly, so a new adapter is made each time mData is
         * replaced.
         */
        private LayoutInflater mInflater;
        /**
         * While true, getView does not start network image loads and shows the placeholder
         * instead; setFlagBusy is the only place it changes.
         */
        private boolean mBusy = false;
        private ImageLoader mImageLoader;
        BitmapCache1 mBCache;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mImageLoader = new ImageLoader(context);
        }

        /**
         * 设置忙碌状态，忙碌时不加载网络图片
         *
         * @param busy
         */
        public void setFlagBusy(boolean busy) {
            this.mBusy = busy;
        }

        /**
         * 获取ImageLoader
         *
         * @return
         */
        public ImageLoader getImageLoader() {
            return mImageLoader;
        }

        /**
         * 获取BitmapCache
         *
         * @return
         */
        public BitmapCache1 getBitmapCache1() {
            return mBCache;
        }

        public int getCount() {
            // A null mData gives an empty grid.
            return mData == null ? 0 : mData.size();
        }

        public Object getItem(int position) {
            // Returns the position, not the product; the click listener reads mData itself.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles row views through a ViewHolder stored in the view's tag, so findViewById runs
         * only when a row is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.produce_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.istop_iv = (ImageView) convertView.findViewById(R.id.istop_iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An IsTop of "0" hides the badge and any other value shows it; a null value would
            // throw here.
            if (mData.get(position).getIstop().equalsIgnoreCase("0")) {
                holder.istop_iv.setVisibility(View.GONE);
            } else {
                holder.istop_iv.setVisibility(View.VISIBLE);
            }
            // Flag "0" rows show the product title; others show the block name, matching the click
            // listener's two branches.
            if (mData.get(position).getFlag().equalsIgnoreCase("0")) {
                String title = mData.get(position).getTitle();
                holder.title.setText(title);
            } else {
                String title = mData.get(position).getBlock_name();
                holder.title.setText(title);
            }
            String myimageURL = mData.get(position).getImageurl().toString();
            // The placeholder is set first so a recycled row does not keep showing the previous
            // item's image while the new one loads.
            holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
            if (myimageURL != null && !myimageURL.equalsIgnoreCase("")) {
                if (!mBusy) {
                    // One fixed image address is replaced by the bundled producedefault drawable
                    // instead of being downloaded.
                    if (myimageURL.equalsIgnoreCase("http://www.backend.example/images/productimage.png")) {
                        holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.producedefault));
                    } else {
                        mImageLoader.DisplayImage(myimageURL, holder.img, false);
                    }
                } else {
                    holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.defalut_img_news));
                }
            } else {
                // A blank image address shows default_pic.
                holder.img.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_pic));
            }
            return convertView;
        }
    }

    /**
     * getView only sets img, istop_iv and title.
     */
    public class ViewHolder {
        public ImageView img, istop_iv;
        public TextView title, price, newprice, about, sale;
    }

    /**
     * Converts a time from the slash form yyyy/MM/dd HH:mm:ss to the dash form yyyy-MM-dd
     * HH:mm:ss, keeping all six fields; a new formatter is made on each call.
     */
    public static String ToDateTime(String datetime) {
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
}
