package com.galnorix.schoolink.notify;

import com.galnorix.schoolink.base.BaseActivityTop;

/** Not yet written (see README). */
public class NotifyEasySchoolShowActivity extends BaseActivityTop {
}
