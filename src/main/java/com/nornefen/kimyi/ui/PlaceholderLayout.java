/*
 * A LinearLayout subclass with only a protected constructor that passes a null Context.
 */
package com.nornefen.kimyi.ui;

import android.widget.LinearLayout;

public class PlaceholderLayout extends LinearLayout {
    protected PlaceholderLayout() {
        super(null);
    }
}
