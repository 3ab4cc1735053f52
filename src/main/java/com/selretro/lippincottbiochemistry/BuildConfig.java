package com.selretro.lippincottbiochemistry;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
