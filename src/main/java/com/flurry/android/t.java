package com.flurry.android;

/**
 * Runnable to launch the in app market and to report the launch.
 */
final class t implements Runnable {
  private ab b;
  private String a;
  
  /**
   * Constructor with launch request and market url.
   */
  t(ab request, String url) {
    this.b = request;
    this.a = url;
  }

  @Override
  public final void run() {
    // With a null url nothing is launched or reported; only an error is logged.
    if (this.a != null) {
      n.access$600(b.d, b.b, a);
      b.c.a(new i((byte) 8, b.d.i()));
    } else {
      z.d(n.a, "Unable to launch in app market: " + b.a);
    }
  }
}
