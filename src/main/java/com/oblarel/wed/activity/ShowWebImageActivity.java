/*
 * Parses the extra once in onCreate into two parallel lists: a prebuilt ImageView per entry, whose
 * picture ImageLoader fetches in the background, and its title. The pager adapter hands out those
 * same views by position, and the page listener copies the matching title into the header. Views
 * and titles must therefore share indexes.
 */
package com.oblarel.wed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblarel.wed.ansyimage.ImageLoader;
import com.oblarel.wed.appbywta.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the pictures of a web page, one a page, with the title of the one shown. The page's script
 * hands them over in the extra "image" as {root:[{title:'..',url:".."},...]}.
 */
public class ShowWebImageActivity extends Activity {
	ViewPager viewPager;
	TextView imageTitle;
	List<String> titles = new ArrayList<String>();
	List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_web_image);
		viewPager = (ViewPager) findViewById(R.id.image_pager);
		imageTitle = (TextView) findViewById(R.id.image_title);
		ImageLoader imageLoader = new ImageLoader(this);
		try {
			JSONArray root = new JSONObject(getIntent().getStringExtra("image"))
					.getJSONArray("root");
			for (int i = 0; i < root.length(); i++) {
				JSONObject image = root.getJSONObject(i);
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Downloads are allowed (last argument false), so each view fills in when its
				// picture arrives.
				imageLoader.DisplayImage(image.getString("url"), imageView, false);
				views.add(imageView);
				titles.add(image.getString("title"));
			}
		} catch (Exception e) {
			// A parse failure ends the loop, and the pages built before it are still shown.
			e.printStackTrace();
		}
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				imageTitle.setText(titles.get(position));
			}
		});
		// With no pages the title stays as the layout left it.
		if (!titles.isEmpty()) {
			imageTitle.setText(titles.get(0));
		}
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so the match is by
			// identity.
			return view == object;
		}

		/**
		 * Each view is built only once, so destroyItem takes it out of the pager and
		 * instantiateItem can add the same view back later.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, because the pages are rebuilt from the intent extra.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
