/*
 * Callback for the extend and stop actions on a Ticket.
 */
package no.syrorix.skanpark.interfaces;

import no.syrorix.skanpark.model.Ticket;

public interface TicketActionsListener {
  void onTicketExtend(Ticket ticket);
  void onTicketStop(Ticket ticket);
}
