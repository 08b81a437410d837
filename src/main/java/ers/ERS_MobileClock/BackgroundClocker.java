/*
 * Records one clock event off the UI thread. doInBackground builds a Clock from the constructor
 * values and the current time, adds a location when the location-sensor setting is on, and saves
 * it through DatabaseHandler. Each outcome is reported as a message through publishProgress, which
 * onProgressUpdate shows as a toast on the UI thread; only "Clock Added" also refreshes the page
 * through MainActivity.updateJSInterface. When a location is needed, a reading with latitude or
 * longitude of exactly 0.0 counts as no fix, and at most three readings are taken before the clock
 * is given up.
 */
package ers.ERS_MobileClock;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

public class BackgroundClocker extends AsyncTask {

	private DatabaseHandler db;
	private Context context;
	private String employeePin;
	private GPSTracker gpsTracker;
	private int clockDirection;
	private int jobCode;
	private int functionKeyPressed;
	
	public BackgroundClocker(Context context, DatabaseHandler db,
			int clockDirection, int functionKeyPressed, String employeePin, int jobCode, GPSTracker gpsTracker) {
		this.context = context;
		this.db = db;
		this.employeePin = employeePin;
		this.clockDirection = clockDirection;
		this.gpsTracker = gpsTracker;
		this.jobCode = jobCode;
		this.functionKeyPressed = functionKeyPressed;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);

		// Every publishProgress call below passes exactly one String, so values[0] is the message.
		String msg = (String) values[0];

		// Ignore gps status message
		if (msg.equals("Clock Added")) {
			// The clock row is written before "Clock Added" is published, so this lookup already
			// sees the new clock.
			int lastClock = db.getLastClockInMode(employeePin);

			MainActivity.updateJSInterface(lastClock, employeePin);
		}

		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Clock saveClock = new Clock();
		saveClock.setEmployeePin(employeePin);
		// Milliseconds since the epoch, taken when the task runs rather than when it was
		// constructed.
		saveClock.setClockDate(System.currentTimeMillis());
		saveClock.setProcessed(false);
		saveClock.setClockDirection(clockDirection);
		saveClock.setAttachedJobCode(jobCode);
		saveClock.setFunctionKeyPressed(functionKeyPressed);

		db.getSettings();
		if (Setting.isLocationSensor()) {
			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			// With the GPS provider off, nothing is saved; only a prompt is published.
			if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				saveClock.setClockLatitude(gpsTracker.getLatitude());
				saveClock.setClockLongitude(gpsTracker.getLongitude());

				// If GPS signal not found
				if ((saveClock.getClockLatitude() == 0.0)
						|| (saveClock.getClockLongitude() == 0.0)) {
					// Each retry waits 200 ms, calls getLocation() again and rereads both
					// coordinates, so two retries add at least 400 ms. A zero on either axis
					// counts as a miss, e.g. latitude 12.5 with longitude 0.0 still retries.
					try {
						Log.d("GPS",
								"First attempt at finding location failed... Try again...");

						Thread.sleep(200);
						gpsTracker.getLocation();
						saveClock.setClockLatitude(gpsTracker.getLatitude());
						saveClock.setClockLongitude(gpsTracker.getLongitude());

						// If GPS signal not found
						if ((saveClock.getClockLatitude() == 0.0)
								|| (saveClock.getClockLongitude() == 0.0)) {
							Log.d("GPS",
									"Second attempt at finding location failed... Try again...");

							Thread.sleep(200);
							gpsTracker.getLocation();
							saveClock
									.setClockLatitude(gpsTracker.getLatitude());
							saveClock.setClockLongitude(gpsTracker
									.getLongitude());

							// If GPS signal not found
							if ((saveClock.getClockLatitude() == 0.0)
									|| (saveClock.getClockLongitude() == 0.0)) {
								Log.d("GPS",
										"Third attempt at finding location failed... Please clock again...");

								// After the third miss no clock is stored, and the user must clock
								// again.
								publishProgress("GPS signal not found. Please clock again.");
								gpsTracker.stopUsingGPS();
							} else {
								db.addClock(saveClock);
								publishProgress("Clock Added");
								gpsTracker.stopUsingGPS();
							}
						} else {
							db.addClock(saveClock);
							publishProgress("Clock Added");
							gpsTracker.stopUsingGPS();
						}
					} catch (InterruptedException e) {
						// If a sleep is interrupted, the clock is neither saved nor reported.
						e.printStackTrace();
					}

				} else {
					db.addClock(saveClock);
					publishProgress("Clock Added");
					gpsTracker.stopUsingGPS();
				}
			} else { // GPS provider disabled
				publishProgress("Please enable GPS when location sensor option is enabled.");
			}
		} else {
			// With the sensor option off, the coordinates are stored as 0.0, the same value the
			// GPS path treats as no fix.
			saveClock.setClockLongitude(0.0);
			saveClock.setClockLatitude(0.0);
			db.addClock(saveClock);
			publishProgress("Clock Added");
		}

		// The result is null; all feedback to the UI goes through publishProgress.
		return null;
	}
}
