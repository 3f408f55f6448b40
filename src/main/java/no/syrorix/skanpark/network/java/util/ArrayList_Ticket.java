/*
 * Names a non-generic ArrayList class whose elements are Ticket objects.
 */
package no.syrorix.skanpark.network.java.util;

import java.util.ArrayList;

import no.syrorix.skanpark.model.Ticket;

public class ArrayList_Ticket extends ArrayList<Ticket> {
}
