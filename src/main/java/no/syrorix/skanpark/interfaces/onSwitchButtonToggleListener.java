/*
 * Callback reporting the new on/off state of a switch toggle.
 */
package no.syrorix.skanpark.interfaces;

public interface onSwitchButtonToggleListener {

  void onToggle(boolean state);
}
