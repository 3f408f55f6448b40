/*
 * Callback notified with the User whose data has changed.
 */
package no.syrorix.skanpark.interfaces;

import no.syrorix.skanpark.model.User;

public interface OnUserDataChangeListener {
  void onUserDataChange(User user);
}
