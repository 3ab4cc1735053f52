package com.flurry.android;

import android.content.Context;

/**
 * Stand-in: a request to open the app market, as the first commit's t reads it.
 */
final class ab {
  String a;
  Context b;
  n c;
  n d;
}
