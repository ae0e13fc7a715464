package com.galnorix.schoolink.helper;

import com.galnorix.schoolink.base.BaseActivityTop;

/** Not yet written (see README). */
public class WebShowHelperActivity extends BaseActivityTop {
}
