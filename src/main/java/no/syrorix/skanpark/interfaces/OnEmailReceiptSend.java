/*
 * Callback receiving the email address chosen for sending a receipt.
 */
package no.syrorix.skanpark.interfaces;

public interface OnEmailReceiptSend {

  void onEmailReceiptSend(String emailAddress);
}
