/*
 * A RelativeLayout that stays empty until inflateControls is called, which inflates
 * view_control_box and attaches it as a child. The constructors only forward to RelativeLayout, so
 * inflating this view from XML adds no children.
 */
package com.nornefen.kimyi.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.nornefen.kimyi.R;

public class PlayerControlView extends RelativeLayout {
    View controlBox;
    public PlayerControlView(Context context) {
        super(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void inflateControls(Context context) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, not the inflated box, so
        // controlBox refers to the container; each further call adds another copy.
        controlBox = vi.inflate(R.layout.view_control_box, this, true);
    }
}
