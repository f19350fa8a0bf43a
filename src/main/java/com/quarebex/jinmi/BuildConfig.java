package com.quarebex.jinmi;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
