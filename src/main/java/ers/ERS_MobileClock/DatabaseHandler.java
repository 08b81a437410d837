/*
 * Keeps the clock app's local SQLite store of settings, clock punches, function keys, employees,
 * job codes and a first-use flag, and maps rows to and from Setting, Clock, FunctionKey, Employee
 * and Jobcode objects. On first open the helper runs onCreate, which builds six tables and seeds
 * one settings row, eight function keys, one placeholder employee and a first-use flag of 1;
 * onUpgrade drops everything and reruns it. Readers fetch columns by position, so their indexes
 * depend on the column order in the CREATE statements. Clocks and job codes carry a processed flag
 * of 0 or 1 that the getUnprocessed methods filter on and the mark methods set to 1, while cloud
 * sync replaces all employees but only the job codes flagged as from cloud. Methods called from
 * onCreate use the database passed in, the rest ask the helper for it, and setSettings closes it
 * afterwards so the next call reopens it.
 */
package ers.ERS_MobileClock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * DatabaseHandler for handling all local database queries.
 *
 */
public class DatabaseHandler extends SQLiteOpenHelper{

    /**
     * Default username and password of the application
     */
    public static final String DEFAULT_USERNAME = "r";
    public static final String DEFAULT_PASSWORD = "r";

    /**
     * Raising this number makes the helper run onUpgrade on existing installs when the database is
     * next opened, so it decides when the schema in onCreate is rebuilt.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Name of the database file the helper opens; a different name would start from an empty file
     * and run onCreate again.
     */
    private static final String DATABASE_NAME = "ers_bio";

    /**
     * Columns of the single settings row, listed in the order onCreate creates them; getSettings
     * reads them by position 0 to 8, so this order and the CREATE statement must stay in step.
     */
    private static final String TABLE_SETTING = "setting";
    private static final String FIELD_SETTING_ID = "setting_id";
    private static final String FIELD_SERVER_URL = "server_url";
    private static final String FIELD_ACCOUNT_ID = "account_id";
    private static final String FIELD_EMP_PIN = "employee_pin";
    private static final String FIELD_LOC_SENSOR = "location_sensor";
    private static final String FIELD_OFF_MODE = "offline_mode";
    private static final String FIELD_JOB_SUPPORT = "jobcode_support";
    private static final String FIELD_MULTIPLE_EMPS = "multiple_employees";
    private static final String FIELD_FREE_HAND = "free_hand";

    /**
     * Besides these, the clock table also has an employee_pin column created from FIELD_EMP_PIN.
     * Readers expect positions 0 to 8 as clock id, pin, date, longitude, latitude, direction,
     * processed, job code, function key.
     */
    private static final String TABLE_CLOCK = "clock";
    private static final String FIELD_CLOCK_ID = "clock_id";
    private static final String FIELD_CLOCK_JOB_CODE = "job_code";
    private static final String FIELD_CLOCK_DIRECTION = "clock_direction";
    private static final String FIELD_FUNCTION_KEY_PRESSED = "function_key_pressed";
    private static final String FIELD_DATE_TIME = "date_time";
    private static final String FIELD_LONG = "longitude";
    private static final String FIELD_LAT = "latitude";
    /**
     * Holds 1 or 0; getUnprocessedClocks and isLocalClockAvailable select rows where it is 0, and
     * markClockAsProcessed sets it to 1.
     */
    private static final String FIELD_PROCESSED = "processed";

    private static final String TABLE_FUNCTION = "function";
    private static final String FIELD_FUNCTION_ID = "function_id";
    private static final String FIELD_DESCRIPTION = "function_description";
    private static final String FIELD_DIRECTION = "function_direction";

    /**
     * FIELD_MU_EMP_PIN carries the same column name as FIELD_EMP_PIN, so the employee table and
     * the clock table both have a column called employee_pin.
     */
    private static final String TABLE_MU = "mu";
    private static final String FIELD_MU_ID = "mu_id";
    private static final String FIELD_MU_NAME = "mu_name";
    private static final String FIELD_MU_EMP_PIN = "employee_pin";

    /**
     * One-column table holding the first-use flag; the table and its column share one name.
     */
    private static final String TABLE_FIRST_TIME = "first_time";
    private static final String FIELD_FIRST_TIME = "first_time";

    /**
     * The code and processed columns here share names with clock columns, so these constants
     * differ only in which table they are used with. Readers expect positions 0 to 3 as code,
     * name, processed, from cloud.
     */
    private static final String TABLE_JOB_CODE = "job_code";
    private static final String FIELD_JOB_CODE = "job_code";
    private static final String FIELD_JOB_CODE_PROCESSED = "processed";
    private static final String FIELD_JOB_NAME = "job_name";
    private static final String FIELD_FROM_CLOUD = "from_cloud";

    /**
     * Default constructor for setting up the database
     *
     * @param context
     */
    public DatabaseHandler(Context context){
        // The file is not opened here; the first getReadableDatabase or getWritableDatabase call
        // opens it and runs onCreate if it does not exist yet, or onUpgrade when its stored
        // version is lower than DATABASE_VERSION.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates all tables and inserts the default data
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create the setting table
        String CREATE_SETTING_TABLE = "CREATE TABLE " + TABLE_SETTING +
                "(" + FIELD_SETTING_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + FIELD_SERVER_URL + " TEXT," +
                FIELD_ACCOUNT_ID + " INTEGER," + FIELD_EMP_PIN + " TEXT," + FIELD_LOC_SENSOR + " INTEGER,"
                + FIELD_OFF_MODE + " INTEGER," + FIELD_JOB_SUPPORT + " INTEGER," + FIELD_MULTIPLE_EMPS + " INTEGER," + FIELD_FREE_HAND + " INTEGER)";
        // Column order here fixes the positions getSettings reads: 0 id, 1 url, 2 account, 3 pin,
        // 4 location sensor, 5 offline mode, 6 job code support, 7 multiple employees, 8 free
        // hand. Flags are stored as 1 or 0.
        db.execSQL(CREATE_SETTING_TABLE);

        //Create the clock table
        String CREATE_CLOCK_TABLE = "CREATE TABLE " + TABLE_CLOCK + "(" + FIELD_CLOCK_ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," + FIELD_EMP_PIN + " TEXT," + FIELD_DATE_TIME +
                " INTEGER," + FIELD_LONG + " REAL," + FIELD_LAT + " REAL," + FIELD_CLOCK_DIRECTION +
                " INTEGER," + FIELD_PROCESSED + " INTEGER," + FIELD_CLOCK_JOB_CODE + " INTEGER," +
                FIELD_FUNCTION_KEY_PRESSED + " INTEGER)";
        // The employee pin column comes second, after the id, so position 1 is the pin and
        // position 2 the date. date_time has INTEGER affinity, so the text that addClock writes is
        // stored as a number and compares numerically.
        db.execSQL(CREATE_CLOCK_TABLE);

        //Create the function table
        String CREATE_FUNCTION_TABLE = "CREATE TABLE " + TABLE_FUNCTION + "(" + FIELD_FUNCTION_ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," + FIELD_DESCRIPTION + " TEXT," +
                FIELD_DIRECTION + " INTEGER)";
        // This schema is repeated in setFunctionKeys, which recreates the table; a change here
        // must be made there too or the two paths leave different tables.
        db.execSQL(CREATE_FUNCTION_TABLE);

        //Create the mu table
        String CREATE_MU_TABLE = "CREATE TABLE " + TABLE_MU + "(" + FIELD_MU_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                FIELD_MU_NAME + " TEXT," + FIELD_MU_EMP_PIN + " TEXT)";
        // AUTOINCREMENT means ids of deleted employees are not handed out again, so after
        // addEmployeesFromCloud clears the table, new rows get ids above the old highest one.
        db.execSQL(CREATE_MU_TABLE);

        //Create the job_code table
        String CREATE_JOBCODE_TABLE = "CREATE TABLE " + TABLE_JOB_CODE + "(" + FIELD_JOB_CODE + " INTEGER," + FIELD_JOB_NAME + " TEXT,"
                + FIELD_JOB_CODE_PROCESSED + " INTEGER," + FIELD_FROM_CLOUD + " INTEGER)";
        // No key or uniqueness constraint is declared, so inserting a code that is already present
        // adds a second row rather than failing.
        db.execSQL(CREATE_JOBCODE_TABLE);

        //Create the first_time table
        String CREATE_FIRST_TIME = "CREATE TABLE " + TABLE_FIRST_TIME + "(" + FIELD_FIRST_TIME + " INTEGER)";
        // Holds one row after seeding; isFirstTime reads it and updateFirstTime changes it from 1
        // to 0.
        db.execSQL(CREATE_FIRST_TIME);


        // Seeding runs after every CREATE because each insert needs its table. The helpers take db
        // as a parameter because asking the helper for a database from inside onCreate throws
        // IllegalStateException for a recursive call.
        createDefaultSettings(db);
        createDefaultFunctions(db);
        createDefaultEmployee(db);
        createDefaultFirstTime(db);
    }

    /**
     * On upgrade delete the old tables and create new ones with the onCreate method
     *
     * @param db
     * @param oldVersion
     * @param newVersion
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String UPGRADE_SETTING = "DROP TABLE IF EXISTS " + TABLE_SETTING;
        String UPGRADE_CLOCK = "DROP TABLE IF EXISTS " + TABLE_CLOCK;
        String UPGRADE_FUNCTION = "DROP TABLE IF EXISTS " + TABLE_FUNCTION;
        String UPGRADE_MU = "DROP TABLE IF EXISTS " + TABLE_MU;
        String UPGRADE_JOB_CODE = "DROP TABLE IF EXISTS " + TABLE_JOB_CODE;
        String UPGRADE_FIRST_TIME = "DROP TABLE IF EXISTS " + TABLE_FIRST_TIME;

        // These drops discard stored clocks, settings, employees, job codes, function keys and the
        // first-time flag rather than migrating them.
        db.execSQL(UPGRADE_SETTING);
        db.execSQL(UPGRADE_CLOCK);
        db.execSQL(UPGRADE_FUNCTION);
        db.execSQL(UPGRADE_MU);
        db.execSQL(UPGRADE_JOB_CODE);
        db.execSQL(UPGRADE_FIRST_TIME);

        // onCreate reruns the CREATE statements and the seeding, so after an upgrade the store
        // holds the fresh-install defaults; the drops use IF EXISTS so a missing table does not
        // stop the rest.
        onCreate(db);
    }

    /**
     * Returns every job code row, local and from cloud, in table order. The processed and
     * from-cloud flags become true only for a stored 1; any other value maps to false.
     */
    public ArrayList<Jobcode> getAllJobCodes(){
        ArrayList<Jobcode> jobcodes = new ArrayList<Jobcode>();

        SQLiteDatabase db = this.getReadableDatabase();
        String GET_JOB_CODES = "SELECT * FROM " + TABLE_JOB_CODE;
        Cursor cursor = db.rawQuery(GET_JOB_CODES, null);
        if (cursor.moveToFirst()) {
            do {
                boolean processed = false;
                if(cursor.getInt(2) == 1){
                    processed = true;
                }

                boolean fromCloud  = false;
                if(cursor.getInt(3) == 1){
                    fromCloud = true;
                }

                // The code is read as text and parsed, so a row whose code is null makes parseInt
                // throw a NumberFormatException; constructor arguments follow column positions 0
                // to 3.
                Jobcode currentJobcode = new Jobcode(Integer.parseInt(cursor.getString(0)), cursor.getString(1), processed, fromCloud);
                jobcodes.add(currentJobcode);
            } while (cursor.moveToNext());
        }


        cursor.close();

        return jobcodes;
    }

    /**
     * Returns every employee row, including the seeded placeholder named None until
     * addEmployeesFromCloud removes it, with the stored id copied onto each object.
     */
    public ArrayList<Employee> getAllEmployees(){
        ArrayList<Employee> employees = new ArrayList<Employee>();

        SQLiteDatabase db = this.getReadableDatabase();
        String SELECT_QUERY = "SELECT " + FIELD_MU_ID + "," + FIELD_MU_NAME + "," + FIELD_MU_EMP_PIN + " FROM " + TABLE_MU;
        Cursor cursor = db.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                // Column 1 is the name and column 2 the pin, passed in that order; the id from
                // column 0 is set afterwards so updateDefaultEmployee can target this row later.
                Employee currentEmployee = new Employee(cursor.getString(1), cursor.getString(2));
                currentEmployee.setEmployeeId(cursor.getInt(0));
                employees.add(currentEmployee);
            } while (cursor.moveToNext());
        }

        return employees;
    }

    /**
     * Sets the from-cloud flag to 1 for the given code, which puts those rows in scope for the
     * next addJobCodesFromCloud delete.
     */
    public void updateJobCodeFromCloudField(Jobcode jobcode){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(FIELD_FROM_CLOUD, 1);
        // The table has no key, so every row with this code is flagged.
        db.update(TABLE_JOB_CODE, values, FIELD_JOB_CODE + "=?", new String[]{jobcode.getJobCode() + ""});
    }

    /**
     * Add job codes from cloud
     *
     * @param jobCodes
     */
    public void addJobCodesFromCloud(ArrayList<Jobcode> jobCodes){
        SQLiteDatabase db = this.getWritableDatabase();

        //Remove all jcs from cloud
        db.delete(TABLE_JOB_CODE, FIELD_FROM_CLOUD + "=?", new String[]{1 + ""});

        //Add new from cloud jcs
        addJobCodes(jobCodes);

    }

    /**
     * Inserts one row per list entry in list order, writing the entry's own from-cloud flag but
     * storing processed as true for every row, so codes added this way are not returned by
     * getUnprocessedJobCodes. An empty list inserts nothing.
     */
    public void addJobCodes(ArrayList<Jobcode> jobCodes){
        SQLiteDatabase db = this.getWritableDatabase();

        for(int i = 0; i < jobCodes.size(); i++){
            ContentValues values = new ContentValues();

            values.put(FIELD_JOB_CODE, jobCodes.get(i).getJobCode());
            values.put(FIELD_JOB_NAME, jobCodes.get(i).getJobName());
            // Boolean values in ContentValues are stored as 1 or 0, which the readers compare
            // against 1.
            values.put(FIELD_FROM_CLOUD, jobCodes.get(i).isFromCloud());
            values.put(FIELD_JOB_CODE_PROCESSED, true);

            db.insert(TABLE_JOB_CODE, null, values);
        }


    }

    /**
     * Adds a new job code to local database
     *
     * @param jobCode
     */
    public void addJobCode(Jobcode jobCode){
        // Unlike addJobCodes, this keeps the object's own processed flag, so a code created with
        // processed false is returned by getUnprocessedJobCodes until markJobCodeAsProcessed sets
        // it to 1.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(FIELD_JOB_CODE, jobCode.getJobCode());
        values.put(FIELD_JOB_NAME, jobCode.getJobName());
        values.put(FIELD_JOB_CODE_PROCESSED, jobCode.isProcessed());
        values.put(FIELD_FROM_CLOUD, jobCode.isFromCloud());

        db.insert(TABLE_JOB_CODE, null, values);
    }

    /**
     * Add employees from Cloud
     *
     * @param employees
     */
    public void addEmployeesFromCloud(ArrayList<Employee> employees){
        SQLiteDatabase db = this.getWritableDatabase();

        //Delete all employees
        String DELETE_ALL_EMPLOYEES = "DELETE FROM " + TABLE_MU;
        // Deletes every employee, including the placeholder seeded by onCreate, so an empty list
        // leaves the table with no employees at all.
        db.execSQL(DELETE_ALL_EMPLOYEES);

        //Add new employees
        addEmployees(employees);
    }

    /**
     * Inserts name and pin for each entry; the id the database assigns is not written back to the
     * objects, so callers need getAllEmployees to learn it.
     */
    public void addEmployees(ArrayList<Employee> employees){
        SQLiteDatabase db = this.getWritableDatabase();
        for(int i = 0; i < employees.size(); i++){
            ContentValues values = new ContentValues();
            values.put(FIELD_MU_NAME, employees.get(i).getEmployeeName());
            values.put(FIELD_MU_EMP_PIN, employees.get(i).getEmployeePin());
            db.insert(TABLE_MU, null, values);
        }
    }

    /**
     * Single-row form of addEmployees; the id is likewise assigned by AUTOINCREMENT and only
     * visible through getAllEmployees.
     */
    public void addEmployee(Employee employee){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FIELD_MU_NAME, employee.getEmployeeName());
        values.put(FIELD_MU_EMP_PIN, employee.getEmployeePin());
        db.insert(TABLE_MU, null, values);
    }

    /**
     * Logs every employee row with the column name as the log tag, one line per column.
     */
    public void dumpEmployees(){
        SQLiteDatabase db = this.getReadableDatabase();
        String MU_DUMP = "SELECT * FROM " + TABLE_MU;
        Cursor cursor = db.rawQuery(MU_DUMP, null);
        if (cursor.moveToFirst()) {
            do {
                Log.d(FIELD_MU_ID, cursor.getString(0));
                Log.d(FIELD_MU_NAME, cursor.getString(1));
                Log.d(FIELD_MU_EMP_PIN, cursor.getString(2));
            } while (cursor.moveToNext());
        }
    }

    /**
     * Retrieve the current user settings
     *
     * @return
     */
    public Setting getSettings(){
        // Stays null when the settings table has no row, so callers get null rather than an object
        // with defaults.
        Setting setting = null;
        SQLiteDatabase db = this.getReadableDatabase();
        // LIMIT 1 means at most one row is read, so the loop body runs no more than once; with
        // several rows the first one returned wins.
        String SELECT_QUERY = "SELECT DISTINCT * FROM " + TABLE_SETTING + " LIMIT 1";
        Cursor cursor = db.rawQuery(SELECT_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                // The values below go through static setters on Setting, so they land in state
                // shared by the class rather than only in the object returned here.
                setting = new Setting();

                // Id and account id come back as text and are parsed, so a null in either column
                // makes parseInt throw.
                Setting.setSettingsID(Integer.parseInt(cursor.getString(0)));
                Setting.setServerUrl(cursor.getString(1));
                Setting.setAccountId(Integer.parseInt(cursor.getString(2)));
                Setting.setEmployeePin(cursor.getString(3));

                // Each flag column holds 1 or 0; only 1 counts as on, so any other stored value
                // reads as off.
                if(cursor.getInt(4) == 1){
                    Setting.setLocationSensor(true);
                }else{
                    Setting.setLocationSensor(false);
                }

                if(cursor.getInt(5) == 1){
                    Setting.setOfflineMode(true);
                }else{
                    Setting.setOfflineMode(false);
                }

                if(cursor.getInt(6) == 1){
                    Setting.setJobcodeSupport(true);
                }else{
                    Setting.setJobcodeSupport(false);
                }

                if(cursor.getInt(7) == 1){
                    Setting.setMultipleEmployees(true);
                }else{
                    Setting.setMultipleEmployees(false);
                }

                if(cursor.getInt(8) == 1){
                    Setting.setIsFreeHand(true);
                }else{
                    Setting.setIsFreeHand(false);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return setting;
    }

    /**
     * Retrieve All clocks From db that is between from long and to long
     *
     * @param from
     * @param to
     * @return
     */
    public ArrayList<Clock> getClocksBetween(long from, long to){
        // Selects clocks whose date_time lies in the closed range from..to, both ends included;
        // for example from 100 and to 200 returns clocks dated 100, 150 and 200 but not 201. When
        // from is greater than to, no row matches and the list is empty.
        ArrayList<Clock> returnClocks = new ArrayList<Clock>();
        SQLiteDatabase db = this.getReadableDatabase();

        // Columns are named explicitly in table order, so positions 0 to 8 match the reads below;
        // both bounds are written into the SQL as plain numbers.
        String GET_CLOCKS_BETWEEN = "SELECT " + FIELD_CLOCK_ID + "," + FIELD_EMP_PIN + "," + FIELD_DATE_TIME + "," +
                FIELD_LONG + "," + FIELD_LAT + "," + FIELD_CLOCK_DIRECTION + "," + FIELD_PROCESSED + "," +
                FIELD_CLOCK_JOB_CODE + "," + FIELD_FUNCTION_KEY_PRESSED + " FROM " + TABLE_CLOCK + " WHERE " +
                FIELD_DATE_TIME + " BETWEEN " + from + " AND " + to;

        // The full statement, bounds included, goes to the debug log under the QUERY tag.
        Log.d("QUERY",GET_CLOCKS_BETWEEN);

        Cursor cursor = db.rawQuery(GET_CLOCKS_BETWEEN, null);

        if (cursor.moveToFirst()) {
            do {
                Clock userClock = new Clock();
                userClock.setClockID(cursor.getInt(0));
                userClock.setEmployeePin(cursor.getString(1));
                userClock.setClockDate(cursor.getLong(2));
                userClock.setClockLongitude(cursor.getDouble(3));
                userClock.setClockLatitude(cursor.getDouble(4));
                userClock.setClockDirection(cursor.getInt(5));

                if(cursor.getInt(6) == 1){
                    userClock.setProcessed(true);
                }else{
                    userClock.setProcessed(false);
                }

                userClock.setAttachedJobCode(cursor.getInt(7));
                userClock.setFunctionKeyPressed(cursor.getInt(8));

                returnClocks.add(userClock);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return returnClocks;
    }

    /**
     * Retrieve All clocks
     *
     * @return
     */
    public ArrayList getAllClocks(){
        ArrayList<Clock> output = new ArrayList<Clock>();
        SQLiteDatabase db = this.getReadableDatabase();
        // DISTINCT cannot drop rows here because clock_id differs for each row; SELECT * returns
        // columns in creation order, which the reads below depend on.
        String GET_ALL_QUERY = "SELECT DISTINCT * FROM " + TABLE_CLOCK;
        Cursor cursor = db.rawQuery(GET_ALL_QUERY, null);

        if (cursor.moveToFirst()) {
            do {
                Clock userClock = new Clock();
                userClock.setClockID(cursor.getInt(0));
                userClock.setEmployeePin(cursor.getString(1));
                userClock.setClockDate(cursor.getLong(2));
                userClock.setClockLongitude(cursor.getDouble(3));
                userClock.setClockLatitude(cursor.getDouble(4));
                userClock.setClockDirection(cursor.getInt(5));

                if(cursor.getInt(6) == 1){
                    userClock.setProcessed(true);
                }else{
                    userClock.setProcessed(false);
                }

                userClock.setAttachedJobCode(cursor.getInt(7));
                userClock.setFunctionKeyPressed(cursor.getInt(8));

                output.add(userClock);
            } while (cursor.moveToNext());
        }

        return output;
    }

    /**
     * Retrieve all unprocessed job codes from db
     *
     * @return
     */
    public ArrayList<Jobcode> getUnprocessedJobCodes(){
        ArrayList<Jobcode> output = new ArrayList<Jobcode>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Only rows with processed 0 are read. Rows stored by addJobCodes hold 1 and are excluded;
        // rows from addJobCode appear only if the object's processed flag was false.
        String UNPROCESSED_JOB_CODES_QUERY = "SELECT " + FIELD_JOB_CODE + "," + FIELD_JOB_NAME + "," + FIELD_JOB_CODE_PROCESSED + "," + FIELD_FROM_CLOUD + " FROM"
                + " " + TABLE_JOB_CODE + " WHERE " + FIELD_JOB_CODE_PROCESSED + " = 0";

        Cursor cursor = db.rawQuery(UNPROCESSED_JOB_CODES_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Jobcode currentJobCode = new Jobcode();
                currentJobCode.setJobCode(cursor.getInt(0));
                currentJobCode.setJobName(cursor.getString(1));

                // Because of the WHERE clause, each returned row gets processed false here; the
                // from-cloud flag is read as stored.
                if(cursor.getInt(2) != 1){
                    currentJobCode.setProcessed(false);
                }else{
                    currentJobCode.setProcessed(true);
                }

                if(cursor.getInt(3) != 1){
                    currentJobCode.setFromCloud(false);
                }else{
                    currentJobCode.setFromCloud(true);
                }

                output.add(currentJobCode);
            } while (cursor.moveToNext());
        }

        return output;
    }

    /**
     * Retrieve all clocks that are not yet processed
     *
     * @return
     */
    public ArrayList getUnprocessedClocks(){
        ArrayList<Clock> output = new ArrayList<Clock>();
        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * relies on the creation order of the clock columns; rows written by addClock
        // with isProcessed false are returned in table order until markClockAsProcessed sets them
        // to 1.
        String GET_ALL_QUERY = "SELECT * FROM " + TABLE_CLOCK + " WHERE " + FIELD_PROCESSED + " = 0";
        Cursor cursor = db.rawQuery(GET_ALL_QUERY, null);

        if (cursor.moveToFirst()) {
            do {
                Clock userClock = new Clock();
                userClock.setClockID(cursor.getInt(0));
                userClock.setEmployeePin(cursor.getString(1));
                userClock.setClockDate(cursor.getLong(2));
                userClock.setClockLongitude(cursor.getDouble(3));
                userClock.setClockLatitude(cursor.getDouble(4));
                userClock.setClockDirection(cursor.getInt(5));

                if(cursor.getInt(6) == 1){
                    userClock.setProcessed(true);
                }else{
                    userClock.setProcessed(false);
                }

                userClock.setAttachedJobCode(cursor.getInt(7));
                userClock.setFunctionKeyPressed(cursor.getInt(8));

                output.add(userClock);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return output;
    }

    /**
     * Returns every function key with id, description and direction; on a fresh install these are
     * the eight seeded keys with ids 1 to 8.
     */
    public ArrayList<FunctionKey> getFunctions(){
        ArrayList<FunctionKey> functionKeys = new ArrayList<FunctionKey>();
        SQLiteDatabase db = this.getReadableDatabase();
        String GET_FUNCTIONS_QUERY = "SELECT * FROM " + TABLE_FUNCTION;
        Cursor cursor = db.rawQuery(GET_FUNCTIONS_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                FunctionKey currentFunctionKey = new FunctionKey();
                currentFunctionKey.setId(cursor.getInt(0));
                currentFunctionKey.setDescription(cursor.getString(1));
                currentFunctionKey.setDirection(cursor.getInt(2));
                functionKeys.add(currentFunctionKey);
            } while (cursor.moveToNext());
        }

        return functionKeys;
    }

    /**
     * Updates the settings in the database with the provided settings object
     *
     * @param setting
     */
    public void setSettings(Setting setting){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(FIELD_SETTING_ID, Setting.getSettingsID());
        values.put(FIELD_SERVER_URL, Setting.getServerUrl());
        values.put(FIELD_ACCOUNT_ID, Setting.getAccountId());
        values.put(FIELD_EMP_PIN, Setting.getEmployeePin());
        values.put(FIELD_LOC_SENSOR, Setting.isLocationSensor());
        values.put(FIELD_OFF_MODE, Setting.isOfflineMode());
        values.put(FIELD_JOB_SUPPORT, Setting.isJobcodeSupport());
        values.put(FIELD_MULTIPLE_EMPS, Setting.isMultipleEmployees());
        values.put(FIELD_FREE_HAND, Setting.isFreeHand());

        // The WHERE clause matches on setting_id, so the Setting id must be the one getSettings
        // loaded, 1 for the seeded row; if it matches no row, nothing is written and no new row is
        // inserted.
        db.update(TABLE_SETTING, values, FIELD_SETTING_ID + "=?", new String[]{String.valueOf(Setting.getSettingsID())});
        // Closing here shuts the helper's shared connection; the next getReadableDatabase or
        // getWritableDatabase call opens it again.
        db.close();
    }

    /**
     * Replaces the function keys. The function table is dropped, recreated and filled with the
     * given keys.
     *
     * @param functionKeys
     */
    public void setFunctionKeys(ArrayList<FunctionKey> functionKeys){
        SQLiteDatabase db = this.getWritableDatabase();

        String DROP_TABLE_FUNCTIONS = "DROP TABLE IF EXISTS " + TABLE_FUNCTION;
        // Dropping the table also removes its AUTOINCREMENT counter, so the new keys get ids 1, 2,
        // 3 and so on in list order; three keys become ids 1 to 3. An empty list leaves the table
        // empty.
        db.execSQL(DROP_TABLE_FUNCTIONS);

        String CREATE_FUNCTION_TABLE = "CREATE TABLE " + TABLE_FUNCTION + "(" + FIELD_FUNCTION_ID +
                " INTEGER PRIMARY KEY AUTOINCREMENT," + FIELD_DESCRIPTION + " TEXT," +
                FIELD_DIRECTION + " INTEGER)";
        db.execSQL(CREATE_FUNCTION_TABLE);

        for(int i = 0; i < functionKeys.size(); i++){
            ContentValues values = new ContentValues();
            // Ids carried by the FunctionKey objects are not stored; only description and
            // direction are written, and the database assigns the ids.
            values.put(FIELD_DESCRIPTION, functionKeys.get(i).getDescription());
            values.put(FIELD_DIRECTION, functionKeys.get(i).getDirection());
            db.insert(TABLE_FUNCTION, null, values);
        }
    }

    /**
     * Add a new clock object.
     *
     * @param addClock
     */
    public void addClock(Clock addClock){
        ContentValues values = new ContentValues();
        values.put(FIELD_EMP_PIN, addClock.getEmployeePin());
        // The date is written as its decimal text; because date_time has INTEGER affinity SQLite
        // stores it as an integer, so BETWEEN in getClocksBetween and ORDER BY in
        // getLastClockInMode compare it numerically.
        String addDateString = addClock.getClockDate() + "";
        values.put(FIELD_DATE_TIME, addDateString);
        values.put(FIELD_LONG, addClock.getClockLongitude());
        values.put(FIELD_LAT, addClock.getClockLatitude());
        values.put(FIELD_CLOCK_DIRECTION, addClock.getClockDirection());
        values.put(FIELD_CLOCK_JOB_CODE, addClock.getAttachedJobCode());
        values.put(FIELD_FUNCTION_KEY_PRESSED, addClock.getFunctionKeyPressed());

        // The flag is written as an explicit 1 or 0 so the = 0 filters in the unprocessed queries
        // find clocks that are not yet processed.
        if(addClock.isProcessed()){
            values.put(FIELD_PROCESSED, 1);
        }else{
            values.put(FIELD_PROCESSED, 0);
        }

        // The clock id comes from AUTOINCREMENT and is not copied back onto addClock;
        // getUnprocessedClocks or getAllClocks return it, and markClockAsProcessed needs it.
        getWritableDatabase().insert(TABLE_CLOCK, null, values);
    }

    /**
     * Marks a job code as processed.
     *
     * @param jobCodeAsId
     */
    public void markJobCodeAsProcessed(int jobCodeAsId){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(FIELD_JOB_CODE_PROCESSED, 1);
        // Matches on the code value, not a row id, so each stored copy of this code is set to 1
        // and drops out of getUnprocessedJobCodes.
        db.update(TABLE_JOB_CODE, values, FIELD_JOB_CODE + "=?", new String[]{jobCodeAsId + ""});
    }

    /**
     * Marks a clock entry as processed
     *
     * @param id
     */
    public void markClockAsProcessed(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(FIELD_PROCESSED, 1);
        // clock_id is the primary key, so at most one row changes; an unknown id changes none.
        db.update(TABLE_CLOCK, values, FIELD_CLOCK_ID + "=?", new String[]{ id + ""});
    }

    /**
     * Logs every job code row with column names as tags; flags show as 1 or 0.
     */
    public void dumpJobCodes(){
        SQLiteDatabase db = this.getReadableDatabase();
        String DUMP_QUERY = "SELECT * FROM " + TABLE_JOB_CODE;

        Cursor cursor = db.rawQuery(DUMP_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Log.d(FIELD_JOB_CODE, cursor.getString(0));
                Log.d(FIELD_JOB_NAME, cursor.getString(1));
                Log.d(FIELD_JOB_CODE_PROCESSED, cursor.getString(2));
                Log.d(FIELD_FROM_CLOUD, cursor.getString(3));
            } while (cursor.moveToNext());
        }
    }

    /**
     * Prints current clock data to the log
     */
    public void dumpClockData(){
        // Each column of each clock row is logged under its column name, in table order.
        SQLiteDatabase db = this.getReadableDatabase();
        String DUMP_QUERY = "SELECT * FROM " + TABLE_CLOCK;

        Cursor cursor = db.rawQuery(DUMP_QUERY, null);
        if (cursor.moveToFirst()) {
            do {
                Log.d(FIELD_CLOCK_ID, cursor.getString(0));
                Log.d(FIELD_EMP_PIN, cursor.getString(1));
                Log.d(FIELD_DATE_TIME, cursor.getString(2));
                Log.d(FIELD_LONG, cursor.getString(3));
                Log.d(FIELD_LAT, cursor.getString(4));
                Log.d(FIELD_CLOCK_DIRECTION, cursor.getString(5));
                Log.d(FIELD_PROCESSED, cursor.getString(6));
                Log.d(FIELD_CLOCK_JOB_CODE, cursor.getString(7));
                Log.d(FIELD_FUNCTION_KEY_PRESSED, cursor.getString(8));
            } while (cursor.moveToNext());
        }
    }

    /**
     * Checks if there are unprocessed local clocks available
     *
     * @param employeePin
     * @return boolean
     */
    public boolean isLocalClockAvailable(String employeePin){
        boolean isLocalClockAvailable = false;

        SQLiteDatabase db = this.getReadableDatabase();
        // True as soon as any clock has processed 0; the first matching row is enough, so only
        // that one column is fetched.
        String SQL = "SELECT " + FIELD_PROCESSED + " FROM " + TABLE_CLOCK + " WHERE " + FIELD_PROCESSED + " = 0" ;
        Cursor cursor = db.rawQuery(SQL, null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                isLocalClockAvailable = true;
            }
        }

        cursor.close();

        return isLocalClockAvailable;
    }

    /**
     * Wraps the function rows in separator lines under the SQL_DUMP tag so one dump can be picked
     * out of the log.
     */
    public void dumpFunctions(){
        SQLiteDatabase db = this.getReadableDatabase();
        String DUMP_QUERY = "SELECT * FROM  " + TABLE_FUNCTION;
        Cursor cursor = db.rawQuery(DUMP_QUERY, null);
        Log.d("SQL_DUMP", "=========================================================================================");
        if (cursor.moveToFirst()) {

            do {
                Log.d("", "-----------------------------------------------------------------------------");
                Log.d(FIELD_FUNCTION_ID, cursor.getString(0));
                Log.d(FIELD_DESCRIPTION, cursor.getString(1));
                Log.d(FIELD_DIRECTION, cursor.getString(2));
                Log.d("", "-----------------------------------------------------------------------------");
            } while (cursor.moveToNext());
        }
        Log.d("SQL_DUMP", "=========================================================================================");
    }

    /**
     * Provides default settings
     */
    private void createDefaultSettings(SQLiteDatabase db){
        // Seeds the single settings row: location sensor on; offline mode, job code support,
        // multiple employees and free hand off; account 0 and pin text 0. In a fresh table it gets
        // setting_id 1, the id setSettings later updates.
        ContentValues values = new ContentValues();
        values.put(FIELD_SERVER_URL, "https://clock.server.example");
        values.put(FIELD_ACCOUNT_ID, 0);
        values.put(FIELD_EMP_PIN, "0");
        values.put(FIELD_LOC_SENSOR, 1);
        values.put(FIELD_OFF_MODE, 0);
        values.put(FIELD_JOB_SUPPORT, 0);
        values.put(FIELD_MULTIPLE_EMPS, 0);
        values.put(FIELD_FREE_HAND, 0);
        db.insert(TABLE_SETTING, null, values);
    }

    /**
     * Restore functions to the provided default values.
     */
    private void restoreFunctions(){
        // Rewrites rows 1 to 8 with the same descriptions and directions createDefaultFunctions
        // inserts. It only updates, so ids that no longer exist, for example after setFunctionKeys
        // stored three keys, are not recreated.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(FIELD_DESCRIPTION, "Clock In");
        values.put(FIELD_DIRECTION, "1");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(1)});

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Clock Out");
        values.put(FIELD_DIRECTION, "2");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(2)});

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Undefined");
        values.put(FIELD_DIRECTION, "1");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(3)});

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(4)});

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(5)});

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(6)});

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(7)});

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.update(TABLE_FUNCTION, values, FIELD_FUNCTION_ID + "=?", new String[]{String.valueOf(8)});
    }

    /**
     * Provides default functions, always supplies 8 of them.
     */
    private void createDefaultFunctions(SQLiteDatabase db){
        // Inserted in this order into a new table, these get ids 1 to 8: Clock In with direction
        // 1, Clock Out with direction 2, then six more with direction 1. Directions are given as
        // text but stored as integers through the column's INTEGER affinity.
        ContentValues values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Clock In");
        values.put(FIELD_DIRECTION, "1");
        db.insert(TABLE_FUNCTION, null, values);

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Clock Out");
        values.put(FIELD_DIRECTION, "2");
        db.insert(TABLE_FUNCTION, null, values);

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Undefined");
        values.put(FIELD_DIRECTION, "1");
        db.insert(TABLE_FUNCTION, null, values);

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.insert(TABLE_FUNCTION, null, values);

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.insert(TABLE_FUNCTION, null, values);

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.insert(TABLE_FUNCTION, null, values);

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.insert(TABLE_FUNCTION, null, values);

        values = new ContentValues();
        values.put(FIELD_DESCRIPTION, "Not Specified");
        values.put(FIELD_DIRECTION, "1");
        db.insert(TABLE_FUNCTION, null, values);
    }

    /**
     * Updates the name and pin of the employee with the given id
     *
     * @param updatedEmployee
     */
    public void updateDefaultEmployee(Employee updatedEmployee){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_MU_NAME, updatedEmployee.getEmployeeName());
        values.put(FIELD_MU_EMP_PIN, updatedEmployee.getEmployeePin());

        // Matches on the stored employee id, so the Employee must carry the id from
        // getAllEmployees; the seeded placeholder has id 1 in a fresh table, and once the table is
        // replaced from the cloud that id no longer exists and the update changes nothing.
        db.update(TABLE_MU, values, FIELD_MU_ID + "=?", new String[]{String.valueOf(updatedEmployee.getEmployeeId())});
    }

    /**
     * Provides a default employee for the mu table
     */
    public void createDefaultEmployee(SQLiteDatabase db){
        // Seeds a placeholder whose name and pin are both None, so the table has a row before the
        // first cloud sync.
        Employee defaultEmployee = new Employee("None", "None");
        ContentValues values = new ContentValues();
        values.put(FIELD_MU_NAME, defaultEmployee.getEmployeeName());
        values.put(FIELD_MU_EMP_PIN, defaultEmployee.getEmployeePin());
        db.insert(TABLE_MU, null, values);
    }

    /**
     * Returns whether the user is using the application for the first time or not.
     *
     * @return
     */
    public boolean isFirstTime(){
        boolean isFirstTime = false;

        SQLiteDatabase db = this.getReadableDatabase();
        String QUERY = "SELECT " + FIELD_FIRST_TIME + " FROM " + TABLE_FIRST_TIME;
        Cursor cursor = db.rawQuery(QUERY, null);
        // True if any row holds 1; with the single seeded row this is true until updateFirstTime
        // sets it to 0. An empty table gives false.
        if (cursor.moveToFirst()) {
            do {
                if(cursor.getInt(0) == 1)
                {
                    isFirstTime = true;
                }
            } while (cursor.moveToNext());
        }

        return isFirstTime;
    }

    /**
     * Retrieves the last clock in status (Clock in or out)
     *
     * @param employeePin
     * @return
     */
    public int getLastClockInMode(String employeePin){
        // 0 is the result when nothing is found, covering both a null pin and a pin with no
        // clocks.
        int lastClockInMode = 0;

        SQLiteDatabase db = this.getReadableDatabase();
        //A null pin matches no clock
        if (employeePin == null) {
            return lastClockInMode;
        }
        // The pin is bound as an argument, and ordering by date_time descending with LIMIT 1 picks
        // the newest clock, so the loop reads at most one row. Among clocks with the same
        // date_time, which one comes first is not fixed.
        String GET_LAST_QUERY = "SELECT " + FIELD_CLOCK_DIRECTION + " FROM " + TABLE_CLOCK + " WHERE " + FIELD_EMP_PIN +  " = ? ORDER BY " +  FIELD_DATE_TIME + " DESC LIMIT 1 ";
        Cursor cursor = db.rawQuery(GET_LAST_QUERY, new String[]{employeePin});
        if (cursor.moveToFirst()) {
            do {
                lastClockInMode = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return lastClockInMode;
    }

    /**
     * Updates the first time table, so that it is known the application has been used before.
     */
    public void updateFirstTime(){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FIELD_FIRST_TIME, 0);

        // Only rows still holding 1 change to 0, so calling this again has no further effect and
        // isFirstTime returns false afterwards.
        db.update(TABLE_FIRST_TIME, values, FIELD_FIRST_TIME + "=?", new String[]{ 1 + ""});
    }

    /**
     * Creates the default first time data
     */
    public void createDefaultFirstTime(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        // Each call adds one row holding 1; onCreate calls it once, after the table exists.
        values.put(FIELD_FIRST_TIME, 1);
        db.insert(TABLE_FIRST_TIME, null, values);
    }
}
