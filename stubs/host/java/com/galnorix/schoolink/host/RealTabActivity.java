/*
 * Part of the host (Robolectric) that Robolectric lacks: it fakes TabActivity. This empty shadow
 * lets the real TabActivity run.
 */
package com.galnorix.schoolink.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
