/*
 * Names a non-generic ArrayList class whose elements are CreditCard objects.
 */
package no.syrorix.skanpark.network.java.util;

import java.util.ArrayList;

import no.syrorix.skanpark.model.CreditCard;

public class List_CreditCard extends ArrayList<CreditCard> {}
