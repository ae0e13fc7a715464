package com.galnorix.schoolink.discover;

import com.galnorix.schoolink.base.BaseActivityTop;

/** Not yet written (see README). */
public class CaptureActivity extends BaseActivityTop {
}
