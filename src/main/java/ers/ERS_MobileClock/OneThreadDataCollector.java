/*
 * Downloads the account's cloud data in the background, writes it to the local database, then runs
 * a caller-supplied callback on the UI thread. doInBackground sends up to three GET requests to
 * the same retrieve-all URL that differ only in return_type: 0 for function keys, which are always
 * fetched, 1 for job codes when job code support is on, and 2 for employees when multiple
 * employees are on. Each response passes through makeRequest and then the matching decode method,
 * which parses a JSON array and hands the whole list to DatabaseHandler in one call. JSON errors
 * are logged and job code format errors shown as a toast, and neither stops the later requests.
 */
package ers.ERS_MobileClock;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneThreadDataCollector extends AsyncTask {

    private Context context;
    private DatabaseHandler db;
    private URLManager urlManager;
    /**
     * Run in onPostExecute once every enabled download has been attempted.
     */
    private Runnable runnable;

    public OneThreadDataCollector(Context context, DatabaseHandler db, URLManager urlManager, Runnable runnable) {
        this.context = context;
        this.db = db;
        this.urlManager = urlManager;
        this.runnable = runnable;
    }

    /**
     * Returns the whole response body as one string, or "" if the URL is malformed or connecting
     * or reading fails. timeOut is in milliseconds and bounds both the connect and each read.
     * readLine drops line breaks, so a body of the two lines "[1," and "2]" comes back as "[1,2]".
     */
    private String makeRequest(String passedUrl, int timeOut)
    {

        String functionReturn = "";

        try {

            URL url = new URL(passedUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(timeOut);
            con.setReadTimeout(timeOut);
            con.setRequestMethod("GET");

            // An HTTP error status makes getInputStream throw an IOException, so the caller gets
            // "" rather than the error page.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuilder functionReturnBuilder = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                functionReturnBuilder.append(inputLine);
            }
            in.close();

            functionReturn = functionReturnBuilder.toString();

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        return functionReturn;

    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Called before the Setting reads below; its return value is not used, so only its effects
        // matter here.
        db.getSettings();

        // loading function keys:
        String functionReturn = makeRequest(urlManager.getRetrieveAllUrl() + "?device_company_id=" + Setting.getAccountId() + "&return_type=" + 0,10000);
        Log.d("FUNCTION RETURN", functionReturn);
        // An empty string from a failed request makes the JSONArray parse throw, so the stored
        // function keys are left unchanged.
        decodeFunctionReturn(functionReturn);


        // Job codes are fetched only when job code support is enabled in the static Setting state.
        if(Setting.isJobcodeSupport())
        {
            String jobCodeReturn = makeRequest(urlManager.getRetrieveAllUrl() + "?device_company_id=" + Setting.getAccountId() + "&return_type=" + 1,10000);
            Log.d("JOBCODE RETURN", jobCodeReturn);
            decodeJobCodeReturn(jobCodeReturn);
        }



        // Employees are fetched only when multiple employees are enabled, after the job code
        // stage.
        if(Setting.isMultipleEmployees())
        {
            String employeeReturn = makeRequest(urlManager.getRetrieveAllUrl() + "?device_company_id=" + Setting.getAccountId() + "&return_type=" + 2,10000);
            Log.d("EMPLOYEE RETURN", employeeReturn);
            decodeEmployeeReturn(employeeReturn);
        }



        // No result is passed on, and onPostExecute ignores it.
        return null;
    }

    /**
     * Parses an array of objects with key, description and direction into FunctionKey entries and
     * passes them all to setFunctionKeys in one call. An empty array writes nothing, so existing
     * keys stay as they are.
     */
    public void decodeFunctionReturn(String data)
    {

        try {

            JSONArray functionReturn = new JSONArray(data);

            if(functionReturn != null)
            {
                if(functionReturn.length() > 0)
                {

                    ArrayList<FunctionKey> addFunctionKeys = new ArrayList<>();

                    for(int i = 0; i < functionReturn.length(); i++)
                    {

                        JSONObject currentJSONFunctionKey = (JSONObject) functionReturn.get(i);
                        // The server's key is shifted up by one, so a key of 0 becomes FunctionKey
                        // 1; direction must be an integer string.
                        FunctionKey currentFunctionKey = new FunctionKey(Integer.parseInt(currentJSONFunctionKey.get("key").toString()) + 1,currentJSONFunctionKey.get("description").toString(),Integer.parseInt(currentJSONFunctionKey.get("direction").toString()));

                        addFunctionKeys.add(currentFunctionKey);

                    }

                    db.setFunctionKeys(addFunctionKeys);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds Jobcode entries marked processed and from the cloud and saves them with
     * addJobCodesFromCloud. The list is saved only after every element parses, so one bad job code
     * discards the whole batch.
     */
    public void decodeJobCodeReturn(String data)
    {

        try {

            JSONArray jobcodeReturn = new JSONArray(data);

            if(jobcodeReturn != null)
            {
                if(jobcodeReturn.length() > 0)
                {
                    ArrayList<Jobcode> jobCodes = new ArrayList<>();

                    for(int i = 0; i < jobcodeReturn.length(); i++)
                    {

                        JSONObject currentJSONJobCode = (JSONObject) jobcodeReturn.get(i);


                        Jobcode currentJobCode = new Jobcode();
                        // Spaces are stripped before parsing, so " 12 3" is read as 123, while a
                        // value such as "12A" throws NumberFormatException.
                        currentJobCode.setJobCode(Integer.parseInt(currentJSONJobCode.get("job_code").toString().replace(" ","")));
                        currentJobCode.setJobName(currentJSONJobCode.get("job_name").toString());
                        currentJobCode.setProcessed(true);
                        currentJobCode.setFromCloud(true);
                        jobCodes.add(currentJobCode);
                    }

                    db.addJobCodesFromCloud(jobCodes);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // publishProgress routes this message to onProgressUpdate on the UI thread, because a
            // toast cannot be shown from this background thread.
            publishProgress("Jobcode format error. Illegal characters in jobcode.");
        }

    }

    /**
     * Reads employee_fullname and employee_pin as strings, so a pin keeps any leading zeros, and
     * saves the list with addEmployeesFromCloud; an empty array writes nothing.
     */
    public void decodeEmployeeReturn(String data)
    {

        try {
            JSONArray employeeReturn = new JSONArray(data);

            if(employeeReturn != null)
            {

                if(employeeReturn.length() > 0)
                {

                    ArrayList<Employee> addEmployees = new ArrayList<>();

                    for(int i = 0; i < employeeReturn.length(); i++)
                    {

                        JSONObject currentJSONEmployee = (JSONObject) employeeReturn.get(i);
                        Employee currentEmployee = new Employee(currentJSONEmployee.get("employee_fullname").toString(),currentJSONEmployee.get("employee_pin").toString());

                        addEmployees.add(currentEmployee);

                    }

                    db.addEmployeesFromCloud(addEmployees);

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        super.onProgressUpdate(values);

        Toast.makeText(context, (String) values[0], Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        runnable.run();

    }
}
