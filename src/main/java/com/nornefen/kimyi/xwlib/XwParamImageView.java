package com.nornefen.kimyi.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView carrying a package-visible String param that starts empty; both constructors only
 * pass the XML attributes on to ImageView.
 */
public class XwParamImageView extends ImageView {
	String			param = "";

	public XwParamImageView( Context context, AttributeSet attrs ){
		super(context,attrs);
	}
	
	public XwParamImageView( Context context, AttributeSet attrs, int defStyle ){
		super(context, attrs, defStyle);
	}
}
