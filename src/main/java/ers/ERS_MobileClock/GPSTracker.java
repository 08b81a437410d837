/*
 * Registers itself with the system location service for GPS updates and keeps the newest fix it
 * receives, so the latitude and longitude getters read whatever arrived last. getLocation starts
 * the listening and seeds the fix from the last known position. onLocationChanged then replaces
 * the fix, and stopUsingGPS ends the updates.
 */
package ers.ERS_MobileClock;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the newest fix of the GPS provider. Latitude and longitude stay 0.0 while there is none.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Updates come at most once every 1000 ms, and with a minimum distance of 0 m any movement
	 * counts.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;

	private LocationManager locationManager;
	/**
	 * Null until a fix arrives; while it is null the getters report 0.0.
	 */
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Listens on the main looper, since BackgroundClocker calls this from a thread without one.
	 */
	public Location getLocation() {
		try {
			// With GPS off, nothing is requested and the fix held from before, possibly null, is
			// returned.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this,
						Looper.getMainLooper());
				Location lastKnown = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				// A null last known position leaves an earlier fix in place.
				if (lastKnown != null) {
					location = lastKnown;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return location;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0.0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0.0;
	}

	/**
	 * Only stops the callbacks; the last fix stays readable.
	 */
	public void stopUsingGPS() {
		locationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
