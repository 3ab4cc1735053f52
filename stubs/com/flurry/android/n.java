package com.flurry.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Stand-in: opens market links and keeps the events reported about them; sends nothing anywhere.
 */
final class n {
  static final String a = FlurryAgent.TAG;

  private final long started = System.currentTimeMillis();

  static void access$600(n agent, Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  void a(i event) {
    Log.d(a, "event type " + event.a + " after " + event.b + " ms");
  }

  long i() {
    return System.currentTimeMillis() - started;
  }
}
