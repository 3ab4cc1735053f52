package com.flurry.android;

import android.util.Log;

/**
 * Stand-in: the agent's logger.
 */
final class z {
  static void d(String tag, String message) {
    Log.d(tag, message);
  }
}
