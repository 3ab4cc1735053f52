package com.flurry.android;

import android.content.Context;

/**
 * Runnable that hands the agent, context and flag to FlurryAgent.access$700.
 */
final class d implements Runnable {
  private FlurryAgent c;
  private Context a;
  private boolean b;
  
  /**
   * Constructor with references to agent, context and flag.
   */
  d(FlurryAgent agent, Context context, boolean flag) {
    this.c = agent;
    this.a = context;
    this.b = flag;
  }

  @Override
  public final void run() {
    // Same deferral as b, with the flag fixed at construction and passed through unchanged.
    FlurryAgent.access$700(c, a, b);
  }
}
