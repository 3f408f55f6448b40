package no.syrorix.skanpark.interfaces;

/**
 * Both callbacks pass totalAmount; one is for change, one for move.
 */
public interface OnTimePickerChangedListener {
  void onTimePickerChanged(int totalAmount);
  void onTimePickerMoveChanged(int totalAmount);
}
