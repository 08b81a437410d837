/*
 * Shows a sign-up form whose contact details are posted to an external CRM web-to-lead form, after
 * which updateFirstTime is called and the screen closes. Registering requires all seven fields to
 * be non-empty. Skipping calls updateFirstTime and closes without sending anything. The POST runs
 * on AsyncTask's thread pool while a non-cancelable progress dialog blocks the screen until the
 * callback dismisses it.
 */
package ers.ERS_MobileClock;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.embarcadero.ERS_MobileClock.R;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends AppCompatActivity {

    private DatabaseHandler db;
    private EditText edtCompName;
    private EditText edtName;
    private EditText edtSurname;
    private EditText edtNr;
    private EditText edtEmail;
    private EditText edtCity;
    private EditText edtCountry;

    private Button btnRegister;
    private Button btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        init();

    }

    public void init()
    {

        db = new DatabaseHandler(this);

        edtCompName = findViewById(R.id.edt_reg_comp_name);
        edtName = findViewById(R.id.edt_reg_contact_name);
        edtSurname = findViewById(R.id.edt_reg_contact_surname);
        edtNr = findViewById(R.id.edt_reg_cellphone_nr);
        edtEmail = findViewById(R.id.edt_reg_email_address);
        edtCity = findViewById(R.id.edt_reg_city);
        edtCountry = findViewById(R.id.edt_reg_country);

        btnRegister = findViewById(R.id.btn_reg_register);
        btnSkip = findViewById(R.id.btn_reg_skip);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only empty strings are rejected; a field holding just spaces passes and is sent
                // as typed.
                if(!edtCompName.getText().toString().equals("") && !edtName.getText().toString().equals("") && !edtSurname.getText().toString().equals("") && !edtNr.getText().toString().equals("") && !edtEmail.getText().toString().equals("") && !edtCity.getText().toString().equals("") && !edtCountry.getText().toString().equals(""))
                {

                    // fields of the CRM web-to-lead form
                    ArrayList<NameValuePair> params = new ArrayList<>();
                    // Fixed hidden fields are sent with every submission, and only the entries
                    // from Company onward come from the user.
                    params.add(new BasicNameValuePair("xnQsjsdp","PLACEHOLDER_FORM_TOKEN"));
                    params.add(new BasicNameValuePair("xmIwtLD","PLACEHOLDER_FORM_KEY"));
                    params.add(new BasicNameValuePair("actionType","TGVhZHM="));
                    params.add(new BasicNameValuePair("returnURL","http://vendor.example/index.php/thank-you/"));
                    params.add(new BasicNameValuePair("Company", edtCompName.getText().toString()));
                    params.add(new BasicNameValuePair("First Name", edtName.getText().toString()));
                    params.add(new BasicNameValuePair("Last Name", edtSurname.getText().toString()));
                    params.add(new BasicNameValuePair("Email", edtEmail.getText().toString()));
                    params.add(new BasicNameValuePair("Phone", edtNr.getText().toString()));
                    params.add(new BasicNameValuePair("Country", edtCountry.getText().toString()));
                    params.add(new BasicNameValuePair("City", edtCity.getText().toString()));
                    params.add(new BasicNameValuePair("Lead Source","Mobile App"));

                    final ProgressDialog loadingDialog = new ProgressDialog(RegisterActivity.this);
                    loadingDialog.setTitle("Loading");
                    loadingDialog.setMessage("Registering... Please Wait...");
                    // Back cannot dismiss it, so the screen stays blocked until the callback
                    // dismisses it.
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();

                    // functionReturn is never inspected, so the success toast, updateFirstTime and
                    // finish follow whenever WebRequester calls this back, whatever the server
                    // answered.
                    WebRequester webRequester = new WebRequester("https://crm.zoho.com/crm/WebToLeadForm","POST",10000, params, new WebRunnable() {
                        @Override
                        public void run(String functionReturn) {
                            // Handler() binds to the Looper of the thread running this callback,
                            // and the UI work then runs as a later message on that Looper.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(RegisterActivity.this,"Registration complete. A representitave will contact you as soon as possible.",Toast.LENGTH_LONG).show();
                                    db.updateFirstTime();
                                    loadingDialog.dismiss();
                                    RegisterActivity.this.finish();
                                }
                            });
                        }
                    });
                    // THREAD_POOL_EXECUTOR runs the request in parallel instead of queuing it
                    // behind other AsyncTasks on the default serial executor.
                    webRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                }
                else
                {
                    Toast.makeText(RegisterActivity.this,"Please fill in all fields.",Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Calls updateFirstTime just as a completed registration does, so the form is
                // treated as done without sending anything.
                db.updateFirstTime();
                RegisterActivity.this.finish();

            }
        });

    }

}
