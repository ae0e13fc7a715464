package com.galnorix.schoolink.me;

import com.galnorix.schoolink.base.BaseActivityTop;

/** Not yet written (see README). */
public class MeActivity extends BaseActivityTop {
}
