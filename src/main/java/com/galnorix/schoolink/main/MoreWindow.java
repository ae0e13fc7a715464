package com.galnorix.schoolink.main;

import android.app.Activity;
import android.view.View;

/** Not yet written (see README). */
public class MoreWindow {
	public MoreWindow(Activity context) {
	}

	public void init() {
	}

	public void showMoreWindow(View anchor, int bottomMargin) {
	}
}
