/*
 * A LinearLayout holding a private integer index that starts at -1; both constructors, with or
 * without a default style, then call the same initView step.
 */
package com.nornefen.kimyi.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class XwIndexLinearLayout extends LinearLayout {
	private int index = -1;
	
	public XwIndexLinearLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context,attrs,defStyle);
		initView(context);
	}

	public XwIndexLinearLayout(Context context, AttributeSet attrs){
		super(context,attrs);
		initView(context);
	}
	
	private void initView(Context ctx){
	}

}
