/*
 * Part of the host (Robolectric) that Robolectric lacks: it records startService and stopService
 * but runs no service. run() plays the system's part for what was asked since the last call:
 * it destroys the stopped services, then creates and starts the started ones.
 */
package com.galnorix.schoolink.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;

public class HostServices {
	private static final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	private static int startId;

	public static void run() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// Stops all go before starts, unlike Android, which handles requests in the order made.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = running.remove(intent.getComponent().getClassName());
			if (s != null) {
				s.destroy();
			}
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> s = running.get(name);
			if (s == null) {
				s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				running.put(name, s);
			}
			s.withIntent(intent).startCommand(0, ++startId);
		}
	}

	/** The running instance of a service, or null. */
	public static Service get(Class<? extends Service> cls) {
		ServiceController<? extends Service> s = running.get(cls.getName());
		return s == null ? null : s.get();
	}

	public static void reset() {
		running.clear();
	}
}
