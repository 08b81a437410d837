/*
 * Uploads locally created job codes in a loop on its own thread. Each pass reads the unprocessed
 * codes from DatabaseHandler and POSTs each one as form fields to the add-job-code URL. When the
 * JSON reply's success value reads "true", the code is marked processed and its from-cloud field
 * is updated. Failed or unparseable replies leave the code for the next pass, which starts
 * loopTime ms later; stopGracefully clears a volatile flag that is checked before each pass.
 */
package ers.ERS_MobileClock;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JobCodeProcessor implements Runnable {

	private DatabaseHandler db;
	private URLManager urlManager;
	private int loopTime, timeOut;
	/**
	 * Volatile so that a stopGracefully call from another thread is seen by the loop.
	 */
	private volatile boolean isRunning = false;

	public JobCodeProcessor(DatabaseHandler db, URLManager urlManager,
			int loopTime, int timeOut) {
		this.db = db;
		this.urlManager = urlManager;
		this.loopTime = loopTime;
		this.timeOut = timeOut;
	}

	/**
	 * Returns the body with its lines joined, or "" on any URL or I/O error. The connect and read
	 * timeouts are timeOut ms.
	 */
	private String makePost(String passedUrl, String method, String params) {
		String result = "";
		try {
			byte[] postData = params.getBytes(Charset.forName("UTF-8"));

			URL url = new URL(passedUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			connection.setRequestMethod(method);
			connection.setDoOutput(true);

			DataOutputStream out = new DataOutputStream(
					connection.getOutputStream());
			out.write(postData);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;

			while ((line = in.readLine()) != null) {
				stringBuilder.append(line);
			}

			in.close();

			return stringBuilder.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String makeRequest(String passedUrl, String method, int timeOut) {
		String result = "";
		try {
			URL url = new URL(passedUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);

			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			StringBuilder stringBuilder = new StringBuilder();
			String line;

			while ((line = in.readLine()) != null) {
				stringBuilder.append(line);
			}

			in.close();

			return stringBuilder.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void run() {
		isRunning = true;
		while (isRunning) {
			try {
				ArrayList<Jobcode> unprocessedJobCodes = db
						.getUnprocessedJobCodes();

				if (unprocessedJobCodes.size() > 0) {
					for (int i = 0; i < unprocessedJobCodes.size(); i++) {
						// Both start_date and end_date get today's date as yyyy-MM-dd in the
						// device's default time zone, and duration is fixed at 0.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						String currentDate = sdf.format(new Date());
						String postUrl = urlManager.getAddJobCodeUrl();
						db.getSettings();
						// jobid, job_description and export_code are sent empty. job_name is
						// URL-encoded.
						String params = "jobid=&company_id="
								+ Setting.getAccountId()
								+ "&job_code="
								+ unprocessedJobCodes.get(i).getJobCode()
								+ "&job_name="
								+ URLEncoder.encode(unprocessedJobCodes.get(i).getJobName(), "UTF-8")
								+ "&job_description=&export_code=&start_date="
								+ currentDate + "&end_date=" + currentDate
								+ "&duration=0";

						// A failed POST returns "", which makes the JSONObject constructor throw
						// JSONException; it is caught below, and the code is retried on the next
						// pass.
						String postReturn = makePost(postUrl, "POST",
								params);

						try {
							JSONObject returnObject = new JSONObject(
									postReturn);
							// get("success") throws JSONException when the key is missing;
							// toString() lets both a boolean true and the string "true" match.
							if (returnObject.get("success").toString()
									.equals("true")) {
								// The row is marked by its job code number, and then the whole
								// Jobcode is passed to updateJobCodeFromCloudField.
								db.markJobCodeAsProcessed(unprocessedJobCodes
										.get(i).getJobCode());
								db.updateJobCodeFromCloudField(unprocessedJobCodes
										.get(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				Thread.sleep(loopTime);
			} catch (InterruptedException | UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopGracefully() {
		isRunning = false;
	}
}
