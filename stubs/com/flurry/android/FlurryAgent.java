package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics SDK's agent, which no registry serves. It keeps the sessions and
 * events the app reports in this process and logs them; it sends nothing anywhere.
 */
public final class FlurryAgent {

  static final String TAG = "FlurryAgent";

  private static final FlurryAgent AGENT = new FlurryAgent();

  private String apiKey;
  private int openSessions;
  private int events;

  public static void onStartSession(Context context, String apiKey) {
    AGENT.apiKey = apiKey;
    new b(AGENT, context).run();
  }

  public static void onEndSession(Context context) {
    new d(AGENT, context, false).run();
  }

  public static void onEvent(String eventId, Map<String, String> parameters) {
    AGENT.events++;
    Log.d(TAG, "event " + AGENT.events + ": " + eventId + " " + parameters);
  }

  static void access$600(FlurryAgent agent, Context context) {
    agent.openSessions++;
    Log.d(TAG, "session started for " + context.getClass().getSimpleName() + " key=" + agent.apiKey
        + " open=" + agent.openSessions);
  }

  static void access$700(FlurryAgent agent, Context context, boolean force) {
    if (agent.openSessions > 0) {
      agent.openSessions--;
    }
    Log.d(TAG, "session ended for " + context.getClass().getSimpleName() + " open=" + agent.openSessions);
  }
}
