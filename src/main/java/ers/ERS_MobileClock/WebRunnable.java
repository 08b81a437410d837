package ers.ERS_MobileClock;

/**
 * Callback that receives the result of a web request.
 */
public interface WebRunnable {
	/**
	 * Called with the result of the request.
	 * @param value The response string
	 */
	public void run(String value);
}
