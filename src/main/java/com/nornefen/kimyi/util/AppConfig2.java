package com.nornefen.kimyi.util;

import com.nornefen.kimyi.R;

/**
 * Settings of the popup pages.
 */
public class AppConfig2 {
	public static final int SLIDE_RIGHT = 1;

	public static int titleResId = R.string.setup_title;
}
