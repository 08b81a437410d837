/*
 * Serves as the object that page scripts reach as "Android". Each @JavascriptInterface method is
 * called on the WebView's bridge thread, not the main thread, so dialogs, activity launches and
 * interface updates are posted to the shared handler or to the WebView. Results go back to the
 * page by loading javascript: URLs. The bridge shares the activity's DatabaseHandler and WebView,
 * and it builds its own GPSTracker and URLManager.
 */
package ers.ERS_MobileClock;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;

public class MyJavascriptInterface {
    private DatabaseHandler db;
    private Context context;
    private GPSTracker gpsTracker;
    private WebView applicationWebView;
    private Handler handler;
    private URLManager urlManager;
    private Vibrator vibrator;

    public MyJavascriptInterface(Context context, DatabaseHandler db, WebView applicationWebView, Handler handler){
        this.context = context;
        this.db = db;
        gpsTracker = new GPSTracker(context);
        this.applicationWebView = applicationWebView;
        this.handler = handler;
        urlManager = new URLManager(db);
        vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
    }


    /**
     * The page sends a 1-based month, so "3" becomes 2 for DatePickerDialog. onDateSet adds 1 back
     * and returns an unpadded day/month/year string.
     */
    @JavascriptInterface
    public void openDatePicker(final String direction, final String year, final String month, final String day){
        Log.d("YEAR", year);
        Log.d("MONTH", month);
        Log.d("DAY", day);
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                final String date = dayOfMonth + "/" + (monthOfYear+ 1) + "/" + year;
                // A direction of exactly "FROM" sets the start date, and any other value sets the
                // end date.
                applicationWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if(direction.equals("FROM")){
                            applicationWebView.loadUrl("javascript:setFromDate('"+date+"')");
                        } else {
                            applicationWebView.loadUrl("javascript:setToDate('"+date+"')");
                        }
                    }
                });

            }
        };

        // The page calls in on its bridge thread, and a dialog must be made on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, date, Integer.parseInt(year), Integer.parseInt(month)-1, Integer.parseInt(day));
                datePickerDialog.show();
            }
        });
    }

    /**
     * Opens the map at the device's position, but only when online and the GPS provider is on, and
     * toasts a reason otherwise.
     */
    @JavascriptInterface
    public void popGoogleMapCurrentLocation(){
        //retrieve current GPS location
        handler.post(new Runnable() {
            @Override
            public void run() {
                Setting settings = db.getSettings();
                if(! settings.isOfflineMode()) {
                    LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
                    boolean isGPSOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (isGPSOn) {
                        Intent intent = new Intent(context, MapsActivity.class);

                        gpsTracker.getLocation();
                        // A latitude or longitude of exactly 0 counts as no fix, so the map is not
                        // opened.
                        if (gpsTracker.getLatitude() != 0 && gpsTracker.getLongitude() != 0) {
                            intent.putExtra("lat", gpsTracker.getLatitude() + "");
                            intent.putExtra("long", gpsTracker.getLongitude() + "");
                            context.startActivity(intent);
                        } else {
                            Toast toast = Toast.makeText(context,
                                    "Unable to display location. GPS signal not found.", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        Toast toast = Toast.makeText(context,
                                "Please enable GPS when location sensor option is enabled.", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(context, "Unable to access Google Map when running offline mode.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

    }

    /**
     * Takes longitude first and latitude second; each is stored under its own extra name, so the
     * map gets them the right way round.
     */
    @JavascriptInterface
    public void popGoogleMap(final String longitude, final String latitude){
        //display map location
        handler.post(new Runnable() {
            @Override
            public void run() {
                Setting settings = db.getSettings();
                if(! settings.isOfflineMode()) {
                    Intent intent = new Intent(context, MapsActivity.class);
                    intent.putExtra("lat", latitude);
                    intent.putExtra("long", longitude);
                    context.startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(context, "Unable to access Google Map when running offline mode.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });

    }

    /**
     * Saves a clock entry in the background. The page sends the string "undefined" when no job is
     * chosen, and that maps to job 0, the "No Job" entry drawn by updateJSInterface. Direction and
     * key arrive as numeric strings.
     */
    @JavascriptInterface
    public void clockFunction(String employeePin, String clockDirection, String functionKeyPressed, String jobCode){
        //save clock entry in background with the current GPS location
        int jobCodeInt = 0;
        if(! jobCode.equals("undefined")){
            jobCodeInt = Integer.parseInt(jobCode);
        }


        // 50 ms vibration as feedback, then a fresh GPS reading for BackgroundClocker to use from
        // the shared tracker.
        vibrator.vibrate(50);
        gpsTracker.getLocation();
        BackgroundClocker backgroundClocker = new BackgroundClocker(context, db,
                Integer.parseInt(clockDirection), Integer.parseInt(functionKeyPressed),
                employeePin, jobCodeInt, gpsTracker);
        backgroundClocker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Follows the same local-or-remote lookup as the page-loaded handler in MainActivity, but for
     * the employee just selected on the page.
     */
    @JavascriptInterface
    public void updateInterfaceOnEmployeeChange(final String employeePin){
        handler.post(new Runnable() {
            @Override
            public void run() {
                //get last clock direction for the current selected employee pin
                if(db.isLocalClockAvailable(employeePin)) {
                    MainActivity.updateJSInterface(db.getLastClockInMode(employeePin), employeePin);
                } else {
                    Setting mainSettings = db.getSettings();
                    String url = urlManager.getLastClockUrl();
                    url += "?clock_company_id=" + mainSettings.getAccountId() + "&clock_user_pin=" + employeePin;
                    WebRunnable wr = new WebRunnable() {
                        @Override
                        public void run(final String output) {
                            Log.d("YYY", "#"+output+"#");
                            if(output.equals("")){
                                // Both branches post back to the handler, so updateJSInterface
                                // reaches the WebView on the handler's looper whatever thread
                                // delivers the reply.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.updateJSInterface(db.getLastClockInMode(employeePin), employeePin);
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.updateJSInterface(Integer.parseInt(output), employeePin);
                                    }
                                });
                            }
                        }
                    };

                    WebRequester wc = new WebRequester(url, "GET", 10000, null, wr);
                    wc.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });

    }

    /**
     * Widens the range to whole local days: from runs from 00:00:00 and to up to 23:59:59. Passing
     * the same string for both covers one day, and the epoch milliseconds are what the database
     * query takes.
     */
    @JavascriptInterface
    public void getClocksForDisplay(String from, String to){
        //get clocks from database in the date range specified
        Date dateFrom = null;
        Date dateTo = null;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            dateFrom = formatter.parse(from);
            dateFrom.setHours(0);
            dateFrom.setMinutes(0);
            dateFrom.setSeconds(0);

            dateTo = formatter.parse(to);
            dateTo.setHours(23);
            dateTo.setMinutes(59);
            dateTo.setSeconds(59);

            ArrayList<Clock> clocks = db.getClocksBetween(dateFrom.getTime(), dateTo.getTime());
            final JSONArray jsonClocks = new JSONArray();
            for(int i = 0; i < clocks.size(); i++){
                jsonClocks.put(clocks.get(i).getJsonClock());
            }

            applicationWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Settings are read again when the post runs, so the flags reflect the
                    // database at drawing time.
                    applicationWebView.loadUrl("javascript:drawMap("+db.getSettings().isMultipleEmployees()+","+db.getSettings().isJobcodeSupport()+"," + jsonClocks.toString() +")");
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Runs even when parsing failed and nothing was drawn.
        db.dumpClockData();
    }

    /**
     * The dialog receives the WebView so it can act on the page after a job code is added.
     */
    @JavascriptInterface
    public void addJobCode(){
        //display dialog for user to add job code when in free hand mode
        handler.post(new Runnable() {
            @Override
            public void run() {
                AddJobCodeDialog dialog = new AddJobCodeDialog(context, db, applicationWebView);
                dialog.show();
            }
        });
    }

    public GPSTracker getGpsTracker(){
        return gpsTracker;
    }

}
