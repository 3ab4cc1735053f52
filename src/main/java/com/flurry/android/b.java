package com.flurry.android;

import android.content.Context;

/**
 * Runnable that hands the agent and context to FlurryAgent.access$600.
 */
final class b implements Runnable {
  private FlurryAgent b;
  private Context a;
  
  /**
   * Constructor with references to agent and context.
   */
  b(FlurryAgent agent, Context context) {
    this.b = agent;
    this.a = context;
  }

  @Override
  public final void run() {
    // Defers the call to whichever thread runs this; both references stay held until then.
    FlurryAgent.access$600(b, a);
  }
}
