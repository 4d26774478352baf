/*
 * Adds nothing to GridView: the two constructors only let it be created in code or inflated from
 * layout XML.
 */
package com.oblarel.wed.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The product grid (layout layout_newproduce, myListView).
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
