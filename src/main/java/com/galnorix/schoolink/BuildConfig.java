package com.galnorix.schoolink;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
