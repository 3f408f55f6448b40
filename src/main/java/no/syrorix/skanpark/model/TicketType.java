/*
 * Gson-mapped ticket type, shown in lists through Listable and ordered by name through Comparable.
 * Equality uses only the ticket type id, while sorting uses the name. The static helpers find a
 * type by id in a list and collect the type ids offered by map features near a position, read from
 * each GeoJSON feature's "tickettypeIds" property.
 */
package no.syrorix.skanpark.model;

import static no.syrorix.skanpark.util.Time.MINUTES_IN_A_DAY;

import android.content.Context;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.FeatureCollection;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.syrorix.android.architectureutils.model.Listable;
import no.syrorix.android.restserviceutils.GsonSingleton;
import no.syrorix.skanpark.R;
import no.syrorix.skanpark.exception.InvalidPositionException;
import no.syrorix.skanpark.geo.GeoCalculator;

import org.json.JSONException;

public class TicketType implements Serializable, Listable, Comparable<TicketType> {
	@SerializedName("tickettypeId")
	private int ticketTypeId;
	@SerializedName("name")
	private String name;
	@SerializedName("maxMinutes")
	private int maxMinutes;
	@SerializedName("minMinutes")
	private int minMinutes;
	@SerializedName("serviceFeeFormula")
	private String serviceFeeFormula;
	@SerializedName("type")
	private String type;
	@SerializedName("durationType")
	private String durationType;
	@SerializedName("isCompanyServicecarType")
	private boolean isCompanyServiceCarType;
	@SerializedName("isCompanyType")
	private boolean isCompanyType;
	@SerializedName("maxDaysPrepay")
	private int maxDaysPrepay;
	@SerializedName("providerId")
	private int providerId;
	@SerializedName("tariffGroup")
	private TariffGroup tariffGroup;
	@SerializedName("priority")
	private int priority;

	public TicketType() {
	}

	public int getTicketTypeId() {
		return ticketTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * A stored 0, which is also what the field holds when the JSON lacks the key, is replaced by
	 * 62 times MINUTES_IN_A_DAY; every other value is returned unchanged.
	 */
	public int getMaxMinutes() {
		return maxMinutes == 0 ? MINUTES_IN_A_DAY * 62 : maxMinutes;
	}

	public int getMinMinutes() {
		return minMinutes;
	}

	@Override
	public boolean equals(Object o) {
		// Two types are equal when their ticket type ids match, whatever their names or other
		// fields.
		if (o instanceof TicketType) {
			return getTicketTypeId() == ((TicketType) o).getTicketTypeId();
		} else {
			return false;
		}
	}

	/**
	 * Returns the first type with the given id, or null when the list has none.
	 */
	public static TicketType getTicketTypeById(List<TicketType> list, int ticketTypeId) {
		for (TicketType tt : list) {
			if (tt.getTicketTypeId() == ticketTypeId) {
				return tt;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 *
	 * Listable implementation
	 *
	 */

	@Override
	public String getTitle(Context context) {
		return getName();
	}

	@Override
	public String getSubTitle(Context context) {
		return tariffGroup.getDescription();
	}

	@Override
	public int getIconResourceId(Context context) {
		return R.drawable.ic_circle_black_24dp;
	}

	public TariffGroup getTariffGroup() {
		return tariffGroup;
	}

	/**
	 * Gathers the union of ticket type ids from every feature whose distance from pos, as returned
	 * by GeoCalculator.getDistance, is at most distance. A null pos gives an empty set, and a
	 * feature with an unusable position or no tickettypeIds property is skipped rather than ending
	 * the search. Example: features 10 and 40 away holding [1,2] and [3], with distance 25, give
	 * {1,2}.
	 */
	public static Set<Integer> getTicketTypeIdsFromNearbyFeatureCollection(FeatureCollection fc,
	                                                                       LatLng pos, int distance) {
		Set<Integer> idset = new HashSet<>();
		if (pos == null) {
			return idset;
		}

		for (Feature f : fc.getFeatures()) {
			LatLng fPos = GeoCalculator.getFeaturePosition(f);
			try {
				double d = GeoCalculator.getDistance(fPos, pos);
				if (d <= distance) {
					idset.addAll(getTicketTypesIdsFromFeature(f));
				}
			} catch (JSONException | InvalidPositionException ignored) {}
		}
		return idset;

	}

	public static Set<Integer> getTicketTypesIdsFromFeature(Feature f) throws JSONException {
		// The property holds a JSON array inside a string, so it is read as text and parsed by
		// Gson into integers; the set drops repeats, e.g. "[3,5,3]" gives {3,5}.
		Type typeOfT = new TypeToken<List<Integer>>() {}.getType();
		List<Integer> ids = GsonSingleton.getInstance()
				.fromJson(f.getProperties().getString("tickettypeIds"), typeOfT);
		return new HashSet<>(ids);
	}

	@Override
	public int compareTo(TicketType other) {
		return getName().compareTo(other.getName());
	}


}
