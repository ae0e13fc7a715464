package com.galnorix.schoolink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Not yet written (see README). */
public class IsBackGround extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
