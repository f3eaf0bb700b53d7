/*
 * A Button that holds an integer index starting at -1 and makes itself non-focusable from either
 * XML constructor.
 */
package com.nornefen.kimyi.xwlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class XwIndexButton extends Button
{
    private int index = -1;


    public XwIndexButton (Context ctx, AttributeSet attrs)
    {
        super(ctx, attrs);
        initView(ctx);
    }

    public XwIndexButton (Context ctx, AttributeSet attrs, int defStyle)
    {
        super (ctx, attrs, defStyle);
        initView(ctx);
    }


    private void initView (Context ctx)
    {
        // Both constructors call initView, so every inflated button ends up unable to take focus.
        setFocusable(false);
    }

}
