/*
 * Runs a loop on its own thread that uploads each unprocessed clock from DatabaseHandler to the
 * add-clock URL as a form POST. A clock is marked processed when the reply starts with "1". Each
 * upload in a pass is followed by a 1 s pause, and each pass by a loopTime ms pause.
 * stopGracefully clears a flag read only at the top of each pass, so the current pass and its
 * sleep finish first; db.dumpClockData() then runs once.
 */
package ers.ERS_MobileClock;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class ClockProcessingRunnable implements Runnable {

	private DatabaseHandler db;
	private Handler handler;
	private URLManager urlManager;
	private int loopTime;
	private int timeOut;
	/**
	 * Volatile so that a stopGracefully call from another thread is seen by the loop.
	 */
	private volatile boolean isRunning;

	public ClockProcessingRunnable(DatabaseHandler db, Handler handler,
			URLManager urlManager, int loopTime, int timeOut) {
		this.db = db;
		this.handler = handler;
		this.urlManager = urlManager;
		this.loopTime = loopTime;
		this.timeOut = timeOut;

		isRunning = false;
	}

	/**
	 * Returns the body with its lines joined without separators. On any URL or I/O error it
	 * returns "". The connect and read timeouts are timeOut ms.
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
			// setDoOutput(true) has to be set before getOutputStream so a body can be written.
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

	@Override
	public void run() {
		isRunning = true;
		while (isRunning) {
			try {
				ArrayList<Clock> unprocessedClocks = db
						.getUnprocessedClocks();
				if (unprocessedClocks.size() > 0) {
					for (Clock currentClock : unprocessedClocks) {
						String postUrl = urlManager.getAddClockUrl();
						db.getSettings();
						// Values go in as their string forms, e.g. PIN 1234, key 1, job 0, no fix:
						// clock_user_pin=1234&clock_status=1&clock_job_code=0&clock_latitude=0.0&clock_longitude=0.0.
						String parameters = "clock_company_id="
								+ Setting.getAccountId()
								+ "&clock_user_pin="
								+ currentClock.getEmployeePin()
								+ "&clock_status="
								+ currentClock.getFunctionKeyPressed()
								+ "&clock_job_code="
								+ currentClock.getAttachedJobCode()
								+ "&clock_latitude="
								+ currentClock.getClockLatitude()
								+ "&clock_longitude="
								+ currentClock.getClockLongitude()
								+ "&clock_timestamp="
								+ currentClock.getClockDate()
								+ "&clock_os=Android";

						String postReturn = makePost(postUrl,
								"POST", parameters);
						// An empty reply means makePost failed; any reply not starting with "1"
						// also leaves the clock unprocessed, so it is sent again on the next pass.
						if (!postReturn.equals("")
								&& !postReturn.equals(null)) {
							if (postReturn.substring(0, 1).equals(
									"1"))
								db.markClockAsProcessed(currentClock.getClockID());
						}
						Thread.sleep(1000);
					}
				}

				// An interrupt during either sleep is printed, and the loop goes on while
				// isRunning is still true.
				Thread.sleep(loopTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		db.dumpClockData();
	}

	public void stopGracefully() {
		isRunning = false;
	}

}
