package com.nornefen.kimyi.util;

import java.io.Serializable;

/**
 * Bounds that PlayService reads from EXT_SETPOS: a negative x or y keeps the position, a width or
 * height of 0 or less keeps the size.
 */
public class PlayerPosition implements Serializable {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
}
