/*
 * Callback that receives the int position of a selected dialog item.
 */
package com.selretro.utils;

public interface DialogResultListener {

  public void onDialogItemSelected(int position);
}
