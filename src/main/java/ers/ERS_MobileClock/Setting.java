/*
 * Holds the app's configuration in static fields, so every Setting object and every static getter
 * share one process-wide copy. Both constructors write those statics, so creating any Setting,
 * even just to build values for saving, at once replaces the current configuration. Setter calls
 * made through an instance act on the same shared state.
 */
package ers.ERS_MobileClock;

public class Setting {

    private static String serverUrl;
    /**
     * SettingsActivity and SettingsLogin treat an account id of 0 and an employee pin of "0" as
     * unset.
     */
    private static int accountId;
    /**
     * Set by neither constructor; only setSettingsID changes it.
     */
    private static int settingsID;
    private static String employeePin;
    private static boolean locationSensor;
    private static boolean offlineMode;
    private static boolean jobcodeSupport;
    private static boolean multipleEmployees;
    private static boolean isFreeHand;

    /**
     * Resets seven fields to empty, zero or false defaults, while settingsID and isFreeHand keep
     * whatever values they had.
     */
    public Setting() {
        this.serverUrl = "";
        this.accountId = 0;
        this.employeePin = "";
        this.locationSensor = false;
        this.offlineMode = false;
        this.jobcodeSupport = false;
        this.multipleEmployees = false;
    }

    /**
     * Overwrites every shared field except settingsID with the given values.
     */
    public Setting(String serverUrl, int accountId, String employeePin, boolean locationSensor, boolean offlineMode, boolean jobcodeSupport, boolean multipleEmployees, boolean isFreeHand) {
        this.serverUrl = serverUrl;
        this.accountId = accountId;
        this.employeePin = employeePin;
        this.locationSensor = locationSensor;
        this.offlineMode = offlineMode;
        this.jobcodeSupport = jobcodeSupport;
        this.multipleEmployees = multipleEmployees;
        this.isFreeHand = isFreeHand;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setServerUrl(String serverUrl) {
        Setting.serverUrl = serverUrl;
    }

    public static int getAccountId() {
        return accountId;
    }

    public static void setAccountId(int accountId) {
        Setting.accountId = accountId;
    }

    public static int getSettingsID() {
        return settingsID;
    }

    public static void setSettingsID(int settingsID) {
        Setting.settingsID = settingsID;
    }

    public static String getEmployeePin() {
        return employeePin;
    }

    public static void setEmployeePin(String employeePin) {
        Setting.employeePin = employeePin;
    }

    public static boolean isLocationSensor() {
        return locationSensor;
    }

    public static void setLocationSensor(boolean locationSensor) {
        Setting.locationSensor = locationSensor;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setOfflineMode(boolean offlineMode) {
        Setting.offlineMode = offlineMode;
    }

    public static boolean isJobcodeSupport() {
        return jobcodeSupport;
    }

    public static void setJobcodeSupport(boolean jobcodeSupport) {
        Setting.jobcodeSupport = jobcodeSupport;
    }

    public static boolean isMultipleEmployees() {
        return multipleEmployees;
    }

    public static boolean isFreeHand() {
        return isFreeHand;
    }

    public static void setIsFreeHand(boolean isFreeHand) {
        Setting.isFreeHand = isFreeHand;
    }

    public static void setMultipleEmployees(boolean multipleEmployees) {
        Setting.multipleEmployees = multipleEmployees;
    }
}
