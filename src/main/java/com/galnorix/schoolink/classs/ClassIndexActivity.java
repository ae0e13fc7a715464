package com.galnorix.schoolink.classs;

import com.galnorix.schoolink.base.BaseActivityTop;

/** Not yet written (see README). */
public class ClassIndexActivity extends BaseActivityTop {
}
