package no.syrorix.skanpark.interfaces;

/**
 * Both callbacks pass the picked duration in minutes; one is for change, one for move.
 */
public interface OnTimePickerChangedListener {
  void onTimePickerChanged(int minutes);
  void onTimePickerMoveChanged(int minutes);
}
