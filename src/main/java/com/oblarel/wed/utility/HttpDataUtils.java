/*
 * Blocking HTTP GET helpers for the JSON service. Android forbids network calls on the main
 * thread, so both must be called from a background thread, and both report every failure as null.
 */
package com.oblarel.wed.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpDataUtils {

	/**
	 * GETs the url and returns the body as UTF-8 text, or null on any failure (no answer, a
	 * status other than 200, an error while reading).
	 */
	public static String getJsonData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Up to 10 seconds to connect and up to 20 seconds per read, both in milliseconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// getResponseCode sends the request; any status other than 200 returns null without
			// reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * GETs the url and returns the first row of the answer's "Table" (how the user and board
	 * calls answer), or null on any failure.
	 */
	public static JSONObject getFirstRow(String url) {
		try {
			String jsonData = getJsonData(url);
			if (jsonData != null) {
				// Table is parsed again as a JSON array and its element 0 is returned; a missing
				// key, a value that is not an array, or an empty array throws and ends as null.
				return new JSONArray(new JSONObject(jsonData).getString("Table")).getJSONObject(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
