package com.nornefen.kimyi.util;

import org.json.JSONObject;

/**
 * The common part of a server answer: res_code (0 is ok), res_msg and an optional detail.
 */
public class ApiResponse {
	public int resCode = -1;
	public String message = "";
	public String detail = "";

	/**
	 * Returns null for an empty answer or one that is not JSON with res_code.
	 */
	public static ApiResponse parse(String text) {
		try {
			JSONObject json = new JSONObject(text);
			ApiResponse r = new ApiResponse();
			r.resCode = json.getInt("res_code");
			r.message = json.optString("res_msg", "");
			r.detail = json.optString("detail", "");
			return r;
		} catch (Exception ex) {
			return null;
		}
	}
}
