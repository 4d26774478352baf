/*
 * Adds nothing to ViewPager: the two constructors only let it be created in code or inflated from
 * layout XML.
 */
package com.oblarel.wed.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The shell's navigation pager (layout main, slideMenu).
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
