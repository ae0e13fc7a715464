/*
 * Exposes one app-specific permission name as a compile-time string constant.
 */
package com.galnorix.schoolink;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.galnorix.schoolink.permission.JPUSH_MESSAGE";
  }
}
