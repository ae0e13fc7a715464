/*
 * Part of the host (Robolectric) that Robolectric lacks: it fakes TabHost.TabSpec. This empty
 * shadow lets the real TabSpec run.
 */
package com.galnorix.schoolink.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
