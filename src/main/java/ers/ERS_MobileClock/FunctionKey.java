/*
 * Holds one function key of the clock page and writes it as a JSON object with the keys id,
 * description and direction, in that order, the shape ServerSyncTest expects in drawFunctionKeys.
 * In that list, direction 1 goes with Clock In and Lunch In, and direction 2 with Clock Out and
 * Lunch Out.
 */
package ers.ERS_MobileClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A function key of the clock page: its id, the text on it and the clock direction it gives.
 */
public class FunctionKey {
	private int id;
	private String description;
	private int direction;

	/**
	 * Makes an empty key, with id and direction 0 and an empty description, to be filled later
	 * through the setters.
	 */
	public FunctionKey() {
		id = 0;
		description = "";
		direction = 0;
	}

	public FunctionKey(int id, String description, int direction) {
		this.id = id;
		this.description = description;
		this.direction = direction;
	}

	/**
	 * On a JSONException the trace is printed and the keys put so far are kept.
	 */
	public JSONObject getJSONObject() {
		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("id", getId());
			returnObject.put("description", getDescription());
			returnObject.put("direction", getDirection());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}
}
