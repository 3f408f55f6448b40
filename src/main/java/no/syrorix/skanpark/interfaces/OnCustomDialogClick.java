/*
 * Callback for a custom dialog's positive and negative button presses.
 */
package no.syrorix.skanpark.interfaces;

public interface OnCustomDialogClick {

  void onPositiveButtonClick();
  void onNegativeButtonClick();
}
