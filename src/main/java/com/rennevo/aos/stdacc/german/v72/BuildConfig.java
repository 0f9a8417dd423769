package com.rennevo.aos.stdacc.german.v72;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
