/*
 * Polls one URL with GET every loopTime ms on its own thread and reports reachability to the UI.
 * An empty or failed response posts updateConnectionImage(false) through the Handler, and any
 * non-empty body posts true. The loop ends after gracefullyStopThread clears the volatile flag, or
 * at the first interrupt, because the catch sits outside the loop.
 */
package ers.ERS_MobileClock;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConnectionTester implements Runnable {

	private Handler handler;
	private volatile boolean isRunning = false;

	private String url;
	private int timeout, loopTime;

	public ConnectionTester(Handler handler, String url, int timeout,
			int loopTime) {
		this.handler = handler;
		this.url = url;
		this.timeout = timeout;
		this.loopTime = loopTime;
	}

	/**
	 * Joins the response lines without separators, or returns "" on a URL or I/O error; timeOut ms
	 * applies to both connect and read. A server that answers with an empty body counts the same
	 * as a failure.
	 */
	private String makeRequest(String passedUrl, String method, int timeOut) {
		String result = "";
		try {
			URL url = new URL(passedUrl);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(timeOut);
			connection.setReadTimeout(timeOut);
			connection.setRequestMethod(method);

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

	public void gracefullyStopThread() {
		isRunning = false;
	}

	@Override
	public void run() {
		isRunning = true;

		try {
			while (isRunning) {
				if (makeRequest(url, "GET", timeout).equals("")) {
					// Posting through the handler runs the UI update on the handler's thread
					// instead of this worker thread.
					handler.post(new Runnable() {

						@Override
						public void run() {
							MainActivity.updateConnectionImage(false);
						}
					});
				} else {
					handler.post(new Runnable() {

						@Override
						public void run() {
							MainActivity.updateConnectionImage(true);
						}
					});
				}
				Thread.sleep(loopTime);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
