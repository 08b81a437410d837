/*
 * A non-cancelable login dialog that guards the settings screen. Login sends the entered user name
 * and password, URL-encoded, with the stored account id in a GET request, and closes the dialog
 * only when the response is neither empty nor "false". Cancel keeps the dialog open when no
 * account id and pin are set, and otherwise closes it together with the hosting Activity.
 */
package ers.ERS_MobileClock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.embarcadero.ERS_MobileClock.R;

public class SettingsLogin extends Dialog {

    private final Context context;
    private DatabaseHandler db;
    private EditText edtUsername;
    private EditText edtPassword;
    private Button btnCancel;
    private Button btnLogin;
    private URLManager urlManager;

    public SettingsLogin(Context parent, DatabaseHandler db, URLManager urlManager)
    {

        super(parent);
        this.context = parent;
        this.db = db;
        this.urlManager = urlManager;
        // init builds the views at construction, so the same dialog can be shown repeatedly
        // without being rebuilt.
        init();

    }

    public void init()
    {

        setTitle("Login");

        setContentView(R.layout.login_view);

        // Back and outside touches cannot close it; only a successful login or Cancel does.
        setCancelable(false);

        edtUsername = findViewById(R.id.edt_login_username);
        edtPassword = findViewById(R.id.edt_login_password);

        btnCancel = findViewById(R.id.btn_login_cancel);
        btnLogin = findViewById(R.id.btn_login_login);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blocks the dialog while the request runs, and both branches of the callback
                // dismiss it.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setCancelable(false);
                progressDialog.show();

                String userName = edtUsername.getText().toString();
                String password = edtPassword.getText().toString();

                String loginSettingsUrl = urlManager.getLoginSettingsUrl();

                db.getSettings();

                // Uri.encode escapes characters such as & and = in the credentials so they cannot
                // split the query; verify and login are fixed flags.
                String loginUrl = loginSettingsUrl + "?user=" + Uri.encode(userName) + "&pass=" + Uri.encode(password) + "&company_id=" + Setting.getAccountId() + "&verify=0&login=1";

                // the full URL carries the password, so only the base is logged
                Log.d("URL", loginSettingsUrl);

                WebRequester webRequester = new WebRequester(loginUrl,"GET",10000, null, new WebRunnable() {
                    @Override
                    public void run(String functionReturn) {

                        // The # marks make leading or trailing whitespace in the response visible
                        // in the log.
                        Log.d("RECEIVED", "#" + functionReturn + "#");

                        // Any body other than "" or the exact text "false" is taken as a
                        // successful login; on failure the login dialog stays open for another
                        // try.
                        if(!functionReturn.equals("false") && !functionReturn.equals("") && !functionReturn.isEmpty())
                        {
                            dismiss();
                            progressDialog.dismiss();
                            Toast.makeText(context,"Successfull Login",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(context,"Connection failed or invalid login details.",Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }

                    }
                });
                webRequester.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                db.getSettings();

                // Account id 0 together with pin "0" is the unset state handled by the empty
                // branch below.
                if(Setting.getEmployeePin().equals("0") && db.getSettings().getAccountId() == 0)
                {

                    // dialog stays open while no account id and pin are set

                }
                else
                {
                    // context must be an Activity, or the cast below fails; finishing it leaves
                    // the settings screen without saving.
                    dismiss();
                    ((Activity) context).finish();
                }

            }
        });

    }

}
