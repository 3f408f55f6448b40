/*
 * Names a non-generic ArrayList class whose elements are CountryCode objects.
 */
package no.syrorix.skanpark.network.java.util;

import java.util.ArrayList;

import no.syrorix.skanpark.model.CountryCode;

public class List_CountryCode extends ArrayList<CountryCode> { }
