/*
 * Part of the host (Robolectric) that Robolectric lacks: it fakes TabHost. This empty shadow lets
 * the real TabHost run, so MainActivity's own tabs work.
 */
package com.galnorix.schoolink.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
