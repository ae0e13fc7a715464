package com.galnorix.schoolink.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Not yet written (see README). */
public class ClearEditText extends EditText {
	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
