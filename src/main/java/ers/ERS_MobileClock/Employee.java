/*
 * Holds one employee's name, pin and row id and turns them into a JSON object with the keys
 * employeeId, employeeName and employeePin, the shape the clock page receives in drawEmployees.
 */
package ers.ERS_MobileClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An employee who clocks on this device: name, pin and the id of its row.
 */
public class Employee {
	/**
	 * Stays 0 after the constructor until setEmployeeId gives it the stored row's id.
	 */
	private int employeeId;
	private String employeeName;
	private String employeePin;

	public Employee(String employeeName, String employeePin) {
		this.employeeName = employeeName;
		this.employeePin = employeePin;
	}

	/**
	 * If a put fails, the trace is printed and the object is returned with only the keys put so
	 * far.
	 */
	public JSONObject getJsonEmployee() {
		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("employeeId", getEmployeeId());
			returnObject.put("employeeName", getEmployeeName());
			returnObject.put("employeePin", getEmployeePin());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	public int getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getEmployeePin() {
		return employeePin;
	}
}
