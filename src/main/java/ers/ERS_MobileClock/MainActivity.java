/*
 * Runs the clock's main screen. It shows a welcome layout for three seconds, then swaps in the
 * main layout, binds the views, opens the database and starts a time-controller thread. Each start
 * reloads settings and may open registration or settings. Unless offline, it also launches the
 * connection-tester, job-code and clock-processing threads and a one-time data collector, whose
 * callback loads the clock page into the WebView. When the page reports full progress, the last
 * clock direction is found locally or from the server and passed to updateJSInterface, which calls
 * page JavaScript to draw keys, job codes and employees. Views, database and settings are static
 * fields so that the static methods can reach them, and they stay null until init and onStartCall
 * have run.
 */
package ers.ERS_MobileClock;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.embarcadero.ERS_MobileClock.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so the static methods below can use them without an instance; they are assigned in
     * init and onStartCall, and a static method that touches them before then throws a
     * NullPointerException.
     */
    private static URLManager urlManager;
    private static Setting mainSettings;
    private static Handler handler;
    private static TextView lblTime;
    private static ImageButton btnClock, btnReport, btnSettings, btnWeb;
    private static WebView applicationWebView;
    private static DatabaseHandler db;
    private static ImageView connectionImage;
    private ConnectionTester connectionTester;
    private Thread connectionTesterThread, clockProcessingThread;
    private ClockProcessingRunnable clockProcessingRunnable;
    private MyJavascriptInterface  myJavascriptInterface;
    private Intent browserIntent, registrationIntent;
    private Thread jobCodeProcessorThread;
    private JobCodeProcessor jobCodeProcessorRunnable;
    public Intent settingsIntent;
    /**
     * Becomes true only after the delayed welcome runnable has swapped layouts and run init;
     * onStart reads it to decide whether the views and database exist yet.
     */
    private boolean isReady;


    /**
     * Static so it can be called from outside this activity; connectionImage is only bound in
     * init, so it must not run before the welcome delay has passed.
     */
    public static void updateConnectionImage(boolean online){
        if(online){
            connectionImage.setImageResource(R.drawable.online);
        }  else {
            connectionImage.setImageResource(R.drawable.offline);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide action bar, status bar
        getSupportActionBar().hide();
        // Full screen and a hidden action bar for the welcome layout; both are undone in the
        // delayed runnable below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //custom action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_action_bar, null);
        actionBar.setCustomView(v,params);

        setContentView(R.layout.ers_welcome);
        isReady = false;

        //welcome screen
        handler = new Handler();
        // After 3000 ms the main layout replaces the welcome one. init must come after
        // setContentView because its findViewById calls search the layout that is current, and
        // isReady is set only once init has bound everything.
        handler.postDelayed(new Runnable() {
            public void run() {
                setContentView(R.layout.activity_main);
                init();
                isReady = true;
                getSupportActionBar().show();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        }, 3000L);
    }

    /**
     * Binds views from activity_main and creates the database handler that onStartCall and every
     * static method rely on, so it must run before onStartCall.
     */
    public void init() {
        settingsIntent = new Intent(this, SettingsActivity.class);
        registrationIntent = new Intent(this, RegisterActivity.class);
        lblTime = findViewById(R.id.lbl_time);
        btnClock = findViewById(R.id.btn_clock);
        btnReport = findViewById(R.id.btn_report);
        btnSettings = findViewById(R.id.btn_settings);
        btnWeb = findViewById(R.id.btn_web);
        applicationWebView = findViewById(R.id.application_webview);
        connectionImage = findViewById(R.id.img_connection);
        db = new DatabaseHandler(this);

        //update button event listener
        initOnClickListeners();

        // The time controller shares the activity's handler, which was created in onCreate before
        // this delayed call.
        TimeControllerRunnable timeControllerRunnable = new TimeControllerRunnable(this, handler);
        Thread timeControllerThread = new Thread(timeControllerRunnable);
        timeControllerThread.start();


    }

    /**
     * Gives JavaScript access to the page through an object named "Android" and installs a Chrome
     * client that turns alerts into native dialogs and shows a blocking progress dialog while
     * loading. onStartCall calls it right after starting each clock page load.
     */
    private void initApplicationWebView(){
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Loading");
        progress.setMessage("Please wait while loading.");
        progress.setCancelable(false); // disable dismiss by tapping outside of the dialog

        applicationWebView.getSettings().setJavaScriptEnabled(true);
        myJavascriptInterface = new MyJavascriptInterface(this, db, applicationWebView, handler);
        applicationWebView.addJavascriptInterface(myJavascriptInterface, "Android");
        applicationWebView.setWebChromeClient(new WebChromeClient() {
            //show javascript alerts in a native dialog
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // The dialog can't be cancelled, so the page stays paused until OK calls
                // result.confirm.
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("Clock Info")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false)
                        .create()
                        .show();

                // Returning true tells the WebView the alert has been handled, so no default
                // dialog appears as well.
                return true;
            }

            //loading dialog
            @Override
            public void onProgressChanged(WebView view, int progress_int)
            {
                super.onProgressChanged(view, progress_int);
                // The dialog appears on the first progress callback of a load and stays until
                // progress reaches 100.
                if(! progress.isShowing()) {
                    progress.show();
                }

                if(progress_int == 100)
                {
                    // If there is no local clock for the pin, the last direction is asked from the
                    // server. For account 12 and pin 1234 the query is
                    // ?clock_company_id=12&clock_user_pin=1234, and an empty reply falls back to
                    // the local last clock mode.
                    if(!db.isLocalClockAvailable(mainSettings.getEmployeePin())) {
                        Log.d("REMOTE CLOCK", "REMOTE CLOCK");
                        String url = urlManager.getLastClockUrl();
                        url += "?clock_company_id=" + mainSettings.getAccountId() + "&clock_user_pin=" + mainSettings.getEmployeePin();
                        WebRunnable wr = new WebRunnable() {
                            @Override
                            public void run(String output) {
                                if (output.equals("")) {
                                    updateJSInterface(db.getLastClockInMode(mainSettings.getEmployeePin()), mainSettings.getEmployeePin());
                                } else {
                                    int lastClock = Integer.parseInt(output);
                                    updateJSInterface(lastClock, mainSettings.getEmployeePin());
                                }
                            }
                        };

                        WebRequester getLastRemoteClock = new WebRequester(url, "GET", 10000, null, wr);
                        getLastRemoteClock.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        updateJSInterface(db.getLastClockInMode(mainSettings.getEmployeePin()), mainSettings.getEmployeePin());
                    }
                    // Dismissed as soon as progress reaches 100, without waiting for the remote
                    // request to answer.
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * Redraws the page by building JSON arrays from the database and running page functions
     * through javascript: URLs, which places the JSON text straight into the script as literals.
     * Each call repeats all three sections.
     */
    public static void updateJSInterface(int lastClock, String currentEmployeePin){
        //FUNCTION KEYS
        ArrayList<FunctionKey> functionKeys = db.getFunctions();
        JSONArray jsonFunctions = new JSONArray();
        for(int i = 0; i < functionKeys.size(); i++){
            jsonFunctions.put(functionKeys.get(i).getJSONObject());
        }
        applicationWebView.loadUrl("javascript:drawFunctionKeys("+jsonFunctions.toString()+","+lastClock+")");

        //JOBCODE
        if(mainSettings.isJobcodeSupport()){
            ArrayList<Jobcode> jobCodes = db.getAllJobCodes();
            // A "No Job" entry with id 0 is put first. That id matches the 0 that clockFunction
            // uses when the page sends "undefined" for the job code.
            jobCodes.add(0, new Jobcode(0, "No Job", true, true));
            JSONArray jsonJobCodes = new JSONArray();
            for(int i = 0; i < jobCodes.size(); i++){
                jsonJobCodes.put(jobCodes.get(i).getJsonJobcode());
            }

            applicationWebView.loadUrl("javascript:drawJobcodes("+mainSettings.isFreeHand()+","+jsonJobCodes.toString()+")");
        }
        //EMPLOYEE
        if(mainSettings.isMultipleEmployees()){
            ArrayList<Employee> employees = db.getAllEmployees();
            // With no stored employees, a single "Main" entry is drawn using the settings pin, so
            // the list is never empty.
            if(employees.isEmpty()){
                employees.add(0, new Employee("Main", mainSettings.getEmployeePin()));
            }
            JSONArray jsonEmployees = new JSONArray();
            for(int i = 0; i < employees.size(); i++){
                jsonEmployees.put(employees.get(i).getJsonEmployee());
            }

            // JSONObject.quote wraps the pin in a quoted, escaped JavaScript string literal.
            applicationWebView.loadUrl("javascript:drawEmployees("+jsonEmployees.toString()+", "+JSONObject.quote(currentEmployeePin)+")");
        } else {
            applicationWebView.loadUrl("javascript:drawEmployee("+JSONObject.quote(mainSettings.getEmployeePin())+")");
        }

    }

    private void initOnClickListeners(){
        btnClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLICK", urlManager.getClockUrl());
                applicationWebView.loadUrl(urlManager.getClockUrl());
            }
        });

        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("CLICK", urlManager.getReportUrl());
                applicationWebView.loadUrl(urlManager.getReportUrl());
            }
        });

        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(settingsIntent);
            }
        });

        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In offline mode the external browser is blocked and a toast is shown instead.
                if(!mainSettings.isOfflineMode()) {
                    browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlManager.getWebUrl()));
                    startActivity(browserIntent);
                } else {
                    Toast toast = Toast.makeText(MainActivity.this, "Unable to access the page when running offline mode.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    /**
     * On the first start the welcome runnable has not yet run. onStartCall is then delayed 3100
     * ms, 100 ms after the 3000 ms swap, so init has already created the database and the views.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(isReady){
            onStartCall();
        } else {
            handler.postDelayed(new Runnable() {
                public void run() {
                    onStartCall();
                }

            }, 3100L);
        }
    }

    public void onStartCall(){
        // The indicator starts as offline on each start until something updates it.
        updateConnectionImage(false);
        mainSettings = db.getSettings();
        //flag default employee as the main employee
        Employee updatedEmployee = new Employee("Main", mainSettings.getEmployeePin());
        updatedEmployee.setEmployeeId(1);
        db.updateDefaultEmployee(updatedEmployee);
        urlManager = new URLManager(db);

        // A first run opens registration. Otherwise an account id of 0 or a pin of "0" counts as
        // unconfigured and opens settings. Either way, the code below still runs.
        if(db.isFirstTime()) {
            startActivity(registrationIntent);
        } else {
            if (mainSettings.getAccountId() == 0) {
                startActivity(settingsIntent);
            } else if (mainSettings.getEmployeePin().equals("0")) {
                startActivity(settingsIntent);
            }
        }

        //launch background workers
        /*
         * ConnectionTester keep checking network interface for connectivity
         * JobCodeProcessor keep checking for free hand jobcode on the web periodically
         * OneThreadDataCollector collect information to populate sqlite onetime
         * ClockProcessingRunnable process clock entries in sqlite periodically
         */
        if(!mainSettings.isOfflineMode()) {
            // A new tester, job-code processor and clock processor are made on every start, and
            // onStop stops the ones held in these fields.
            connectionTester = new ConnectionTester(handler, urlManager.getConnectionTestUrl(), 10000, 2000);
            connectionTesterThread = new Thread(connectionTester);
            connectionTesterThread.start();

            jobCodeProcessorRunnable = new JobCodeProcessor(db, urlManager, 2000, 10000);
            jobCodeProcessorThread = new Thread(jobCodeProcessorRunnable);
            jobCodeProcessorThread.start();

            final ProgressDialog loadingDialog = new ProgressDialog(this);
            loadingDialog.setTitle("Loading");
            loadingDialog.setMessage("Collecting Information...");
            loadingDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            loadingDialog.show();

            // The clock page and its WebView client are set up only when the one-time collector
            // calls back, and the loading dialog blocks input until then.
            Runnable loadCallback = new Runnable() {
                @Override
                public void run() {
                    applicationWebView.loadUrl(urlManager.getClockUrl());
                    initApplicationWebView();
                    loadingDialog.dismiss();
                }
            };

            OneThreadDataCollector onetime = new OneThreadDataCollector(this, db, urlManager, loadCallback);
            onetime.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            clockProcessingRunnable = new ClockProcessingRunnable(db, handler, urlManager, 5000, 10000);
            clockProcessingThread = new Thread(clockProcessingRunnable);
            clockProcessingThread.start();
        } else {
            // Offline mode skips every worker and loads the clock page at once.
            applicationWebView.loadUrl(urlManager.getClockUrl());
            initApplicationWebView();
        }
    }

    /**
     * onStartCall creates a new ConnectionTester, JobCodeProcessor and ClockProcessingRunnable on
     * each start; the ones from this start are asked to stop here.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if(connectionTester != null) {
            connectionTester.gracefullyStopThread();
        }

        if(clockProcessingRunnable != null){
            clockProcessingRunnable.stopGracefully();
        }

        if(jobCodeProcessorRunnable != null){
            jobCodeProcessorRunnable.stopGracefully();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static so another thread's code can update the label; lblTime is null until init has run.
     */
    public static void updateTime(String time){
        lblTime.setText(time);
    }
}
