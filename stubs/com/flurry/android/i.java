package com.flurry.android;

/**
 * Stand-in: one reported event, its type and its time since the agent started.
 */
final class i {
  final byte a;
  final long b;

  i(byte type, long elapsed) {
    this.a = type;
    this.b = elapsed;
  }
}
