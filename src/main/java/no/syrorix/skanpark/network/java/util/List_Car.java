/*
 * Names a non-generic ArrayList class whose elements are Car objects.
 */
package no.syrorix.skanpark.network.java.util;

import java.util.ArrayList;

import no.syrorix.skanpark.model.Car;

public class List_Car extends ArrayList<Car> {
}
