/*
 * Single no-argument callback, onDialogSaved, for listeners to implement.
 */
package com.selretro.utils;

public interface DialogSavedListener {

  public void onDialogSaved();
}
