/*
 * Builds the addresses the app requests, once, when constructed from a DatabaseHandler. Server
 * addresses join Setting.getServerUrl() with a mobile path and a page name, while the clock and
 * report pages point at bundled android_asset files and the website address is fixed. Getters only
 * return stored strings, so a server address changed later is seen only by a new instance.
 */
package ers.ERS_MobileClock;

public class URLManager{	
	private final String WEBSITE_URL = "http://www.clocking-vendor.example";
	private final String ONLINE_MOBILE_EXTENSION = "/mobile/ersmobileclocking/";
	private final String OFFLINE_MOBILE_EXTENSION = "file:///android_asset/mobile/";
	private final String PAGE_RETRIEVE_ALL = "application_get_all.php";
	private final String PAGE_ADD_CLOCK = "app_clock.php";
	private final String PAGE_CLOCK = OFFLINE_MOBILE_EXTENSION + "clock.html";
	private final String PAGE_REPORT = OFFLINE_MOBILE_EXTENSION + "report.html";
	private final String PAGE_CONNECTION_TEST = "application_connection.php";
	private final String PAGE_ADD_JOB_CODE = "/view/job_costing/job_manage.php";
	private final String PAGE_SETTINGS_LOGIN = "app_registration.php";
	private final String PAGE_GET_LAST_CLOCK = "app_clock_get_last.php";
	private String retrieveAllUrl, addClockUrl, connectionTestUrl, 
					addJobCodeUrl, loginSettingsUrl, lastClockUrl;
	
	
	public URLManager(DatabaseHandler db){
		//Add online URLs by getting the online settings
		db.getSettings();
		this.retrieveAllUrl = Setting.getServerUrl() + ONLINE_MOBILE_EXTENSION+PAGE_RETRIEVE_ALL;
		this.addClockUrl = Setting.getServerUrl() + ONLINE_MOBILE_EXTENSION+PAGE_ADD_CLOCK;
		this.connectionTestUrl = Setting.getServerUrl() + ONLINE_MOBILE_EXTENSION+PAGE_CONNECTION_TEST;
		// Unlike the others, this path goes straight after the server address, without the mobile
		// path.
		this.addJobCodeUrl = Setting.getServerUrl() + PAGE_ADD_JOB_CODE;
		this.loginSettingsUrl = Setting.getServerUrl() + ONLINE_MOBILE_EXTENSION+PAGE_SETTINGS_LOGIN;
		this.lastClockUrl = Setting.getServerUrl() + ONLINE_MOBILE_EXTENSION+PAGE_GET_LAST_CLOCK;
	}
	
	public String getLastClockUrl() {
		return lastClockUrl;
	}

	public String getLoginSettingsUrl() {
		return loginSettingsUrl;
	}

	public String getAddJobCodeUrl() {
		return addJobCodeUrl;
	}

	public String getConnectionTestUrl() {
		return connectionTestUrl;
	}

	public String getAddClockUrl() {
		return addClockUrl;
	}

	public String getClockUrl() {
		return PAGE_CLOCK;
	}

	public String getReportUrl() {
		return PAGE_REPORT;
	}

	public String getWebUrl() {
		return WEBSITE_URL;
	}
	public String getRetrieveAllUrl(){
		return retrieveAllUrl;
	}
}
