/*
 * Checks the registration screen that MainActivity opens on a first launch with no saved settings.
 * Registering needs all seven fields filled, while skipping clears the first-time flag.
 */
package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.embarcadero.ERS_MobileClock.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTestSupport {
    /**
     * The seven text fields registration requires; openRegistration fills each with "value".
     */
    private static final int[] FIELDS = {R.id.edt_reg_comp_name, R.id.edt_reg_contact_name,
            R.id.edt_reg_contact_surname, R.id.edt_reg_cellphone_nr, R.id.edt_reg_email_address,
            R.id.edt_reg_city, R.id.edt_reg_country};

    private RegisterActivity openRegistration() {
        RegisterActivity register = follow(launch(), RegisterActivity.class);
        for (int id : FIELDS) {
            ((EditText) register.findViewById(id)).setText("value");
        }
        return register;
    }

    @Test
    public void registerWithAllFieldsPostsThenClearsFirstTimeAndCloses() {
        RegisterActivity register = openRegistration();
        register.findViewById(R.id.btn_reg_register).performClick();

        // Registration finishes in the background, so the test waits for the screen to close
        // before reading the toast and the flag.
        waitFor("registration to finish", register::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Registration complete."));
        assertFalse(db.isFirstTime());
    }

    @Test
    public void anEmptyFieldIsRefusedAndSkipClearsFirstTime() {
        // One blank field is enough to refuse, leaving the flag set and the screen open. Pressing
        // skip afterwards clears the flag and closes the screen.
        RegisterActivity register = openRegistration();
        ((EditText) register.findViewById(R.id.edt_reg_city)).setText("");
        register.findViewById(R.id.btn_reg_register).performClick();
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(db.isFirstTime());
        assertFalse(register.isFinishing());

        register.findViewById(R.id.btn_reg_skip).performClick();
        assertFalse(db.isFirstTime());
        assertTrue(register.isFinishing());
    }
}
