/*
 * Lets the user view and edit the shared settings. onStart loads them from DatabaseHandler into
 * the form, asks for a login first when an account id or pin is already set, and wires the save
 * and job code listeners. Save checks the account id and pin, writes a new Setting through
 * db.setSettings, calls updateFirstTime and closes, while Cancel closes without saving. The
 * free-hand option is shown, and can be saved as true, only while job code support is checked.
 */
package ers.ERS_MobileClock;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.embarcadero.ERS_MobileClock.R;

public class SettingsActivity extends AppCompatActivity {

    private DatabaseHandler db;
    private URLManager urlManager;
    /**
     * Snapshot returned by db.getSettings in onStart; its getters read Setting's static fields.
     */
    private Setting currentSetting;
    private EditText edtServerUrl;
    private EditText edtAccountID;
    private EditText edtEmployeePin;
    private CheckBox cbLocationSensor;
    private CheckBox cbOfflineMode;
    private CheckBox cbJobCodeSupport;
    private CheckBox cbMultipleEmployees;
    private Button btnSave;
    private Button btnCancel;
    private SettingsLogin settingsLogin;
    private CheckBox cbFreeHand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        init();
    }

    public void init()
    {

        db = new DatabaseHandler(this);
        urlManager = new URLManager(db);
        // Created once here but shown from onStart, so the same dialog is reused each time the
        // activity starts again.
        settingsLogin = new SettingsLogin(this,db,urlManager);

        setTitle("Settings");

        edtServerUrl = findViewById(R.id.edt_server_url);
        edtAccountID = findViewById(R.id.edt_account_id);
        edtEmployeePin = findViewById(R.id.edt_employee_pin);
        cbLocationSensor = findViewById(R.id.cb_location_sensor);
        cbOfflineMode = findViewById(R.id.cb_offline_mode);
        cbJobCodeSupport = findViewById(R.id.cb_jobcode_support);
        cbMultipleEmployees = findViewById(R.id.cb_multiple_emps);
        cbFreeHand = findViewById(R.id.cb_free_hand);

        btnSave = findViewById(R.id.btn_save_settings);
        btnCancel = findViewById(R.id.btn_cancel_settings);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloaded on every start so the form reflects the stored settings after returning from
        // elsewhere.
        currentSetting = db.getSettings();

        if(currentSetting.getAccountId() != 0 || !currentSetting.getEmployeePin().equals("0")) // require login once an account id or pin is set
        {
            // show returns at once, and the form below is filled behind the non-cancelable dialog.
            settingsLogin.show();
        }

        edtServerUrl.setText(currentSetting.getServerUrl());

        // An account id of 0 and a pin of "0" mean unset and are shown as empty fields rather than
        // as 0.
        if(currentSetting.getAccountId() == 0)
        {
            edtAccountID.setText("");
        }
        else
        {
            edtAccountID.setText("" + currentSetting.getAccountId());
        }

        if(currentSetting.getEmployeePin().equals("0"))
        {
            edtEmployeePin.setText("");
        }
        else
        {
            edtEmployeePin.setText(currentSetting.getEmployeePin());
        }


        cbLocationSensor.setChecked(currentSetting.isLocationSensor());
        cbOfflineMode.setChecked(currentSetting.isOfflineMode());

        cbJobCodeSupport.setChecked(currentSetting.isJobcodeSupport());

        cbMultipleEmployees.setChecked(currentSetting.isMultipleEmployees());

        // Free hand only applies with job code support, so it is hidden and forced off otherwise.
        if(cbJobCodeSupport.isChecked())
        {
            cbFreeHand.setVisibility(View.VISIBLE);
            cbFreeHand.setChecked(currentSetting.isFreeHand());
        }
        else
        {
            cbFreeHand.setVisibility(View.GONE);
            cbFreeHand.setChecked(false);
        }

        // Registered after the checkbox is set from stored values, so loading does not fire it and
        // clear the stored free-hand choice; each onStart replaces the earlier listener. Turning
        // job code support on always starts free hand unchecked.
        cbJobCodeSupport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    cbFreeHand.setChecked(false);
                    cbFreeHand.setVisibility(View.VISIBLE);
                }
                else
                {
                    cbFreeHand.setVisibility(View.GONE);
                    cbFreeHand.setChecked(false);
                }
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields must be non-empty, while the server URL may be left empty.
                if(!edtAccountID.getText().toString().equals("") && !edtEmployeePin.getText().toString().equals(""))
                {
                    try
                    {

                        // Because Setting's fields are static, this constructor and each setter
                        // below change the shared settings at once. If the account id fails to
                        // parse, the values already set stay in memory even though db.setSettings
                        // is not reached.
                        Setting saveSettings = new Setting();
                        saveSettings.setLocationSensor(cbLocationSensor.isChecked());
                        saveSettings.setOfflineMode(cbOfflineMode.isChecked());
                        saveSettings.setJobcodeSupport(cbJobCodeSupport.isChecked());
                        saveSettings.setMultipleEmployees(cbMultipleEmployees.isChecked());
                        saveSettings.setServerUrl(edtServerUrl.getText().toString());
                        saveSettings.setIsFreeHand(cbFreeHand.isChecked());
                        // An account id such as "12a", or one beyond int range, throws
                        // NumberFormatException and is caught below; the pin is stored as typed,
                        // with no numeric check.
                        saveSettings.setAccountId(Integer.parseInt(edtAccountID.getText().toString()));
                        saveSettings.setEmployeePin(edtEmployeePin.getText().toString());
                        db.setSettings(saveSettings);
                        db.updateFirstTime();

                        SettingsActivity.this.finish();

                    }
                    catch (NumberFormatException e)
                    {
                        Toast.makeText(SettingsActivity.this,"Please enter all fields correctly.",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(SettingsActivity.this,"Please enter all fields correctly.",Toast.LENGTH_SHORT).show();
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

    }

}
