package com.nornefen.kimyi.common;

/**
 * The base URLs of the app's server. They come from the system property kimyi.server (the
 * server's root URL, ending in "/"), which the tests and the start point at the server stand-in
 * on this machine.
 */
public class AppConfig {
	static final String server = System.getProperty("kimyi.server", "http://localhost:18765/");

	public static final String apiBaseUrl = server + "api/";
	public static final String listBaseUrl = server + "list/";
	public static final String adBaseUrl = server + "ad/";
}
