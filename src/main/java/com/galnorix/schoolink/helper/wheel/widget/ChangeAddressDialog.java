package com.galnorix.schoolink.helper.wheel.widget;

import android.app.Dialog;
import android.content.Context;

/** Not yet written (see README). */
public class ChangeAddressDialog extends Dialog {
	public ChangeAddressDialog(Context context) {
		super(context);
	}

	public void setAddress(String province, String city) {
	}

	public void setAddresskListener(OnAddressCListener listener) {
	}

	public interface OnAddressCListener {
		void onClick(String province, String city);
	}
}
