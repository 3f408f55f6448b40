/*
 * Names a non-generic ArrayList class whose elements are PaymentMethod objects.
 */
package no.syrorix.skanpark.network.java.util;

import java.util.ArrayList;

import no.syrorix.skanpark.model.PaymentMethod;

public class List_PaymentMethod extends ArrayList<PaymentMethod> { }
