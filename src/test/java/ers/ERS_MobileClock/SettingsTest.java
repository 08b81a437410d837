package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.embarcadero.ERS_MobileClock.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestSupport {

    private SettingsActivity openFromButton() {
        MainActivity main = launch();
        main.findViewById(R.id.btn_settings).performClick();
        return follow(main, SettingsActivity.class);
    }

    private static String text(SettingsActivity settings, int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    private static void type(SettingsActivity settings, int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    private static CheckBox box(SettingsActivity settings, int id) {
        return settings.findViewById(id);
    }

    @Test
    public void showsStoredSettingsAndSaveStoresTheChanges() {
        saveSettings("http://old.example", 7, "1234", true, true, true, false, true);
        SettingsActivity settings = openFromButton();
        assertEquals("http://old.example", text(settings, R.id.edt_server_url));
        assertEquals("7", text(settings, R.id.edt_account_id));
        assertEquals("1234", text(settings, R.id.edt_employee_pin));
        assertTrue(box(settings, R.id.cb_location_sensor).isChecked());
        assertTrue(box(settings, R.id.cb_offline_mode).isChecked());
        assertTrue(box(settings, R.id.cb_jobcode_support).isChecked());
        assertFalse(box(settings, R.id.cb_multiple_emps).isChecked());
        assertTrue(box(settings, R.id.cb_free_hand).isChecked());

        type(settings, R.id.edt_server_url, "http://new.example");
        type(settings, R.id.edt_account_id, "42");
        type(settings, R.id.edt_employee_pin, "9876");
        box(settings, R.id.cb_location_sensor).setChecked(false);
        box(settings, R.id.cb_multiple_emps).setChecked(true);
        settings.findViewById(R.id.btn_save_settings).performClick();

        assertTrue(settings.isFinishing());
        db.getSettings();
        assertEquals("http://new.example", Setting.getServerUrl());
        assertEquals(42, Setting.getAccountId());
        assertEquals("9876", Setting.getEmployeePin());
        assertFalse(Setting.isLocationSensor());
        assertTrue(Setting.isOfflineMode());
        assertTrue(Setting.isJobcodeSupport());
        assertTrue(Setting.isMultipleEmployees());
        assertTrue(Setting.isFreeHand());
    }

    @Test
    public void opensOnStartWhileNoAccountIsSetAndRefusesABadAccountId() {
        db.updateFirstTime();
        SettingsActivity settings = follow(launch(), SettingsActivity.class);
        type(settings, R.id.edt_employee_pin, "1234");
        for (String accountId : new String[] {"", "12ab"}) {
            ShadowToast.reset();
            type(settings, R.id.edt_account_id, accountId);
            settings.findViewById(R.id.btn_save_settings).performClick();
            assertEquals("Please enter all fields correctly.", ShadowToast.getTextOfLatestToast());
        }
        assertFalse(settings.isFinishing());
        assertEquals(0, db.getSettings().getAccountId());
        assertEquals("0", Setting.getEmployeePin());

        settings.findViewById(R.id.btn_cancel_settings).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void jobCodeSupportShowsAndHidesFreeHand() {
        db.updateFirstTime();
        SettingsActivity settings = follow(launch(), SettingsActivity.class);
        CheckBox freeHand = box(settings, R.id.cb_free_hand);
        assertEquals(View.GONE, freeHand.getVisibility());
        box(settings, R.id.cb_jobcode_support).setChecked(true);
        assertEquals(View.VISIBLE, freeHand.getVisibility());
        box(settings, R.id.cb_jobcode_support).setChecked(false);
        assertEquals(View.GONE, freeHand.getVisibility());
    }
}
