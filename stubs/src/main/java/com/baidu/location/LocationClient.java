/*
 * Stand-in for Baidu's location SDK (not served by any registry). The location is a device's:
 * like an emulator's mock location, the fix comes from the setting "schoolink.location"
 * ("province,city,district", e.g. "北京市,北京市,海淀区"); without it the fix is an error.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		String setting = System.getProperty("schoolink.location");
		String[] parts = setting == null ? null : setting.split(",");
		final BDLocation location = parts != null && parts.length == 3
				? new BDLocation(BDLocation.TypeGpsLocation, parts[0], parts[1], parts[2])
				: new BDLocation(BDLocation.TypeServerError, null, null, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					// One fix per start; Baidu's client repeats fixes at the option's scan span.
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
						l.onReceiveLocation(location);
					}
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
