package com.galnorix.schoolink.discover;

import android.content.Context;
import android.view.View;

import com.galnorix.schoolink.bean.MyStudenTime;
import com.galnorix.schoolink.bean.SchoolStudenTime;

import java.util.ArrayList;

/** Not yet written (see README). */
public class SchoolInOutLinChart {
	public View execute(Context context, String title, int kind,
			ArrayList<MyStudenTime> mine, ArrayList<SchoolStudenTime> school) {
		return new View(context);
	}
}
