/*
 * Names a non-generic ArrayList class whose elements are TicketType objects.
 */
package no.syrorix.skanpark.network.java.util;

import java.util.ArrayList;

import no.syrorix.skanpark.model.TicketType;

public class ArrayList_TicketType extends ArrayList<TicketType> {
}
