package com.daltanex.xunyi.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Helpers shared by the screens: request URLs, dates and list heights.
 */
public class Utils {

	/**
	 * Builds a request URL: the base URL, "?", then each parameter as key=value, joined by "&".
	 * Values are URL-encoded as UTF-8, so callers may append further encoded parameters.
	 */
	public static String api(Map<String, String> params, String url) {
		StringBuilder builder = new StringBuilder(url).append('?');
		// The parameters follow the map's iteration order, which a HashMap does not fix.
		for (Map.Entry<String, String> param : params.entrySet()) {
			// An '&' goes before every parameter but the first, told apart by the builder still
			// ending in '?'. An empty map gives "url?".
			if (builder.charAt(builder.length() - 1) != '?') {
				builder.append('&');
			}
			builder.append(param.getKey()).append('=').append(encode(param.getValue()));
		}
		return builder.toString();
	}

	private static String encode(String value) {
		try {
			// A null value becomes an empty one, as in "key=".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not reached.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Today's date as yyyy-MM-dd, the key of the day's check-in count.
	 */
	public static String getCurrentDateString() {
		// Uses the device's default time zone, so "today" follows the device clock.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/**
	 * A Unix time in seconds, as the backend sends it, shown as yyyy-MM-dd HH:mm.
	 */
	public static String timestamp2Date(String timestamp) {
		// Seconds times 1000 gives milliseconds: "90" becomes 90000 ms. Text that is not a whole
		// number throws NumberFormatException.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(timestamp) * 1000));
	}

	/**
	 * Sets the list's height to that of all its rows, so that it shows them all inside a
	 * ScrollView.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// 0 is MeasureSpec.UNSPECIFIED in both directions, so each row takes its natural
			// height.
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n−1 dividers between them: three 100 px rows with 2 px dividers give 304 px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Rounds half up to the given number of decimal places, for example 87.456 to 87.46.
	 */
	public static float roundnNumber(float number, int places) {
		// Float.toString gives the float's shortest decimal, so the rounding works on "87.455"
		// rather than on its binary value.
		return new BigDecimal(Float.toString(number)).setScale(places, BigDecimal.ROUND_HALF_UP).floatValue();
	}
}
