/*
 * Wraps View.postOnAnimation, which runs the Runnable on the next animation frame, for API 16 and
 * later.
 */
package com.galnorix.schoolink.imageviewtouch;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(final View view, final Runnable r) {
        view.postOnAnimation(r);
    }
}
