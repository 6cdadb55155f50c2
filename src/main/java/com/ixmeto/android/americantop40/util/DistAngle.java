package com.ixmeto.android.americantop40.util;

/**
 * Distances between coordinates.
 */
public final class DistAngle {
	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * Distance in kilometres between two points given in degrees, by the equirectangular
	 * approximation: close enough to order places by distance, cheap enough for sorting.
	 */
	public static float impreciseDistangleFunc(double lat1, double lon1, double lat2, double lon2) {
		double dLon = lon2 - lon1;
		// the short way round across the 180th meridian
		if (dLon > 180) {
			dLon -= 360;
		} else if (dLon < -180) {
			dLon += 360;
		}
		double x = Math.toRadians(dLon) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return (float) (Math.sqrt(x * x + y * y) * EARTH_RADIUS_KM);
	}
}
