/*
 * Null-and-empty checks for common types; each overload returns true only when the value is
 * non-null and holds content.
 */
package com.galnorix.schoolink.helper;

import android.util.Pair;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ValidHelper {
	public ValidHelper() {
	}

	public static boolean valid(String str) {
		return (str != null && str.length() > 0);
	}

	public static boolean valid(JSONObject json) {
		return json != null && json.length() > 0;
	}

	public static boolean valid(JSONArray jsona) {
		return jsona != null && jsona.length() > 0;
	}

	/**
	 * For a variable typed ArrayList this overload is picked over the List one as more specific;
	 * both give the same answer.
	 */
	public static boolean valid(ArrayList<?> alist) {
		return (alist != null && alist.size() > 0);
	}

	public static boolean valid(List<?> llist) {
		return (llist != null && llist.size() > 0);
	}

	/**
	 * A cleared reference counts as invalid, so the result can turn false later once the referent
	 * is collected.
	 */
	public static boolean valid(SoftReference<?> sref) {
		return sref != null && sref.get() != null;
	}

	public static boolean valid(WeakReference<?> wref) {
		return wref != null && wref.get() != null;
	}

	public static boolean valid(Pair<?, ?> pair) {
		return pair != null && pair.first != null && pair.second != null;
	}

	public static boolean valid(NameValuePair nv) {
		// The name must be non-empty, while an empty-string value still passes.
		return nv != null && valid(nv.getName()) && nv.getValue() != null;
	}
}
