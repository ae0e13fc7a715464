/*
 * Shows a short, centred toast with an icon and text from a custom layout. The last toast is kept
 * in a static field and cancelled before the next one is shown, so rapid calls replace each other
 * instead of queuing.
 */
package com.galnorix.schoolink.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnorix.schoolink.R;

/**
 * 带图标的提示 Toast，新提示会替换上一条。
 */
public class TipsToast {

	private static Toast toast;

	public static void showTips(Context ctx, int iconResId, int textResId) {
		// Resolves the string resource and passes the text to the String overload.
		showTips(ctx, iconResId, ctx.getString(textResId));
	}

	public static void showTips(Context ctx, int iconResId, String text) {
		if (toast != null) {
			toast.cancel();
		}
		// Inflated with the caller's context and no parent, so the layout root's own layout params
		// are dropped.
		View view = LayoutInflater.from(ctx).inflate(R.layout.tips_toast, null);
		((ImageView) view.findViewById(R.id.tips_icon)).setImageResource(iconResId);
		((TextView) view.findViewById(R.id.tips_msg)).setText(text);
		// The toast itself is built on the application context, while the view comes from the
		// caller's context.
		toast = new Toast(ctx.getApplicationContext());
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
