/*
 * Static helpers for positions: the great-circle distance between two LatLng values in meters on a
 * sphere of radius 6 371 000 m, and extraction of a LatLng from a GeoJSON Feature whose geometry
 * is a Point.
 */
package no.syrorix.skanpark.geo;

import com.cocoahero.android.geojson.Feature;
import com.cocoahero.android.geojson.Point;
import com.google.android.gms.maps.model.LatLng;

import no.syrorix.skanpark.exception.InvalidPositionException;

public class GeoCalculator {

  private static final double EARTH_RADIUS_IN_METERS = 6371000;

  /**
   * Calculates distance between to earth coordinates (lat/long) using the haversine formula.
   *
   * @param from First params.
   * @param to   Second params.
   * @return Result in meters.
   */
  public static double getDistance(LatLng from, LatLng to)
          throws InvalidPositionException {
    if (from == null)
      throw new InvalidPositionException("From position is null");
    if (to == null)
      throw new InvalidPositionException("To position is null");

    double lat1 = from.latitude;
    double lon1 = from.longitude;
    double lat2 = to.latitude;
    double lon2 = to.longitude;

    double latDistance = Math.toRadians(lat2 - lat1);
    double lonDistance = Math.toRadians(lon2 - lon1);

    double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2) +
      Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
        Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);

    // c is the central angle in radians. Example: from 0,0 to 0,1 degree gives lonDistance
    // 0.017453 rad, a ≈ 7.615e-5 and c ≈ 0.017453, so the result is about 111 195 m.
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

    return c * EARTH_RADIUS_IN_METERS;
  }

  public static LatLng getFeaturePosition(Feature feature) {
    String geometryType = feature.getGeometry().getType();
    // Any other geometry type yields null, so callers must handle a null position.
    if (geometryType.equals("Point")) {
      Point point = (Point) feature.getGeometry();
      return new LatLng(point.getPosition().getLatitude(), point.getPosition().getLongitude());
    }
    return null;
  }

}
