/*
 * An ImageView with a package-visible integer index that starts at -1; both constructors only pass
 * the XML attributes on to ImageView.
 */
package com.nornefen.kimyi.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class XwIndexImageView extends ImageView {
	int			index = -1;

	public XwIndexImageView( Context context, AttributeSet attrs ){
		super(context,attrs);
	}
	
	public XwIndexImageView( Context context, AttributeSet attrs, int defStyle ){
		super(context, attrs, defStyle);
	}
}
