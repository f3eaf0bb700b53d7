/*
 * Loads the native library mycmp when the class is first used and exposes its native string and
 * byte-array functions.
 */
package com.nornefen.kimyi.system;

public class MyLib
{

	static {
		System.loadLibrary("mycmp");
	}
	
	public static native String decode6(String param);
	
	public static native byte[] encode1(String param);

	public static native byte[] decode1(byte[] encrypted);

	public static native byte[] decode2(byte[] zip);



}
