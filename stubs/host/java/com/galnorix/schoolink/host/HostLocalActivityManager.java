/*
 * Part of the host (Robolectric) that Robolectric lacks: its ActivityThread cannot start a
 * LocalActivityManager child. This shadow starts each tab's activity through Robolectric, keeps
 * it per id and hands its window to the TabHost, as the platform's LocalActivityManager does.
 */
package com.galnorix.schoolink.host;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {
	@RealObject
	private LocalActivityManager manager;
	private final Map<String, ActivityController<? extends Activity>> children = new HashMap<String, ActivityController<? extends Activity>>();
	private String currentId;
	private boolean currentResumed;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		if (!id.equals(currentId)) {
			// The tab left behind is paused, as the platform does.
			dispatchPause(false);
		}
		// For an id already started, the intent is ignored and the old child is reused; the
		// platform's LocalActivityManager restarts it or delivers the new intent when the intent
		// differs.
		ActivityController<? extends Activity> child = children.get(id);
		if (child != null && !id.equals(currentId)) {
			child.resume();
		}
		if (child == null) {
			try {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				child = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				// The child's getParent() is the host activity, as the platform's LocalActivityManager makes it.
				Shadows.shadowOf(child.get()).setParent(ReflectionHelpers.getField(manager, "mParent"));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			children.put(id, child);
		}
		currentId = id;
		currentResumed = true;
		return child.get().getWindow();
	}

	/** The host activity pauses: so does the tab showing. */
	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (currentResumed) {
			children.get(currentId).pause();
			currentResumed = false;
		}
	}

	/** The host activity resumes: so does the tab showing. */
	@Implementation
	protected void dispatchResume() {
		if (currentId != null && !currentResumed) {
			children.get(currentId).resume();
			currentResumed = true;
		}
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return currentId == null ? null : getActivity(currentId);
	}
}
