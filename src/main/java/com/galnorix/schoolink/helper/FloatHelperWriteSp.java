/*
 * Resets the helpType flag in the private help preferences file to 0, writing synchronously
 * through commit.
 */
package com.galnorix.schoolink.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class FloatHelperWriteSp {
	public static void FloatHelperWriteSp(Context context) {
		SharedPreferences sphelp = context.getSharedPreferences("help", Context.MODE_PRIVATE);
		sphelp.edit().putInt("helpType", 0).commit();
	}
}
