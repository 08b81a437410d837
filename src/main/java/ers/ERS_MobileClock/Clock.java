/*
 * Holds one clock event (employee PIN, timestamp, coordinates, direction, job code, function key
 * and processed flag) and serializes it with getJsonClock. The no-arg constructor sets direction
 * IN and function key 1, with everything else zero or empty, and callers then fill it through
 * setters. The full constructor takes every sent value except clockID, which stays 0 until
 * setClockID is called.
 */
package ers.ERS_MobileClock;

import org.json.JSONException;
import org.json.JSONObject;

public class Clock {
	private int clockID;
	private double clockLatitude, clockLongitude;
	private String employeePin;
	/**
	 * Epoch milliseconds; BackgroundClocker sets it from System.currentTimeMillis(), and the
	 * no-arg constructor leaves it 0.
	 */
	private long clockDate;
	/**
	 * Kept apart from clockDirection: only setDirection and getDirection touch it, and
	 * getJsonClock does not include it.
	 */
	private int direction;
	/**
	 * IN (1) by default from the no-arg constructor; the constructor and setter store any int
	 * unchecked.
	 */
	private int clockDirection;
	private boolean processed;
	private static final int IN = 1;
	private static final int OUT = 2;
	private int functionKeyPressed;
	private int attachedJobCode;

	public Clock() {
		clockID = 0;
		clockLatitude = 0;
		clockLongitude = 0;
		employeePin = "";
		clockDate = 0;
		clockDirection = IN;
		processed = false;
		// attachedJobCode and direction are left at the int default 0.
		functionKeyPressed = 1;
	}

	public Clock(String employeePin, Long clockDate, double clockLongitude,
			double clockLatitude, boolean processed, int clockDirection,
			int attachedJobCode, int functionKeyPressed) {
		this.employeePin = employeePin;
		// The Long parameter is unboxed here, so passing null throws NullPointerException.
		this.clockDate = clockDate;
		this.clockLongitude = clockLongitude;
		this.clockLatitude = clockLatitude;
		this.processed = processed;
		this.clockDirection = clockDirection;
		this.attachedJobCode = attachedJobCode;
		this.functionKeyPressed = functionKeyPressed;
	}

	/**
	 * Three JSON keys differ from the field names: longitude, latitude and jobCode. If put throws,
	 * as it does for a NaN or infinite coordinate, the trace is printed and the keys added so far
	 * are returned.
	 */
	public JSONObject getJsonClock() {
		JSONObject jsonClock = new JSONObject();
		try {
			jsonClock.put("clockID", getClockID());
			jsonClock.put("employeePin", getEmployeePin());
			jsonClock.put("clockDate", getClockDate());
			jsonClock.put("longitude", getClockLongitude());
			jsonClock.put("latitude", getClockLatitude());
			jsonClock.put("clockDirection", getClockDirection());
			jsonClock.put("processed", isProcessed());
			jsonClock.put("jobCode", getAttachedJobCode());
			jsonClock.put("functionKeyPressed", getFunctionKeyPressed());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonClock;
	}

	public int getFunctionKeyPressed() {
		return functionKeyPressed;
	}

	public int getAttachedJobCode() {
		return attachedJobCode;
	}

	public void setAttachedJobCode(int attachedJobCode) {
		this.attachedJobCode = attachedJobCode;
	}

	public int getClockDirection() {
		return clockDirection;
	}

	public void setClockDirection(int clockDirection) {
		this.clockDirection = clockDirection;
	}

	/**
	 * Overload of setClockDate(Long): a primitive long argument picks this one, and both store the
	 * same field.
	 */
	public void setClockDate(long clockDate) {
		this.clockDate = clockDate;
	}

	public void setFunctionKeyPressed(int functionKeyPressed) {
		this.functionKeyPressed = functionKeyPressed;
	}

	public int getClockID() {
		return clockID;
	}

	public void setClockID(int clockID) {
		this.clockID = clockID;
	}

	public double getClockLongitude() {
		return clockLongitude;
	}

	public void setClockLongitude(double clockLongitude) {
		this.clockLongitude = clockLongitude;
	}

	public double getClockLatitude() {
		return clockLatitude;
	}

	public void setClockLatitude(double clockLatitude) {
		this.clockLatitude = clockLatitude;
	}

	public String getEmployeePin() {
		return employeePin;
	}

	public void setEmployeePin(String employeePin) {
		this.employeePin = employeePin;
	}

	/**
	 * Boxes the stored primitive, so the result is never null.
	 */
	public Long getClockDate() {
		return clockDate;
	}

	public void setClockDate(Long clockDate) {
		this.clockDate = clockDate;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}
}
