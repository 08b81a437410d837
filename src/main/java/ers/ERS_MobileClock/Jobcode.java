/*
 * Holds one job code number, its name and two flags, processed and fromCloud, and turns them into
 * a JSONObject with getJsonJobcode for the WebView page. The no-arg constructor gives code 0, an
 * empty name and both flags false.
 */
package ers.ERS_MobileClock;

import org.json.JSONException;
import org.json.JSONObject;

public class Jobcode {
	private int jobCode;
	private String jobName;
	private boolean processed, fromCloud;

	public Jobcode() {
		jobCode = 0;
		jobName = "";
	}
	
	public Jobcode(int jobCode, String jobName, boolean processed, boolean fromCloud) {
		this.jobCode = jobCode;
		this.jobName = jobName;
		this.processed = processed;
		this.fromCloud = fromCloud;
	}

	/**
	 * Keys match the getter names. With a null jobName, org.json's put removes the key, so jobName
	 * is then left out of the object.
	 */
	public JSONObject getJsonJobcode() {
		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("jobCode", getJobCode());
			returnObject.put("jobName", getJobName());
			returnObject.put("processed", isProcessed());
			returnObject.put("fromCloud", isFromCloud());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return returnObject;
	}
	
	public boolean isProcessed() {
		return processed;
	}

	public boolean isFromCloud() {
		return fromCloud;
	}

	public void setFromCloud(boolean fromCloud) {
		this.fromCloud = fromCloud;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public int getJobCode() {
		return jobCode;
	}

	public void setJobCode(int jobCode) {
		this.jobCode = jobCode;
	}

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
}
