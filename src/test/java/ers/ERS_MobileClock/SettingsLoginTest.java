package ers.ERS_MobileClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.embarcadero.ERS_MobileClock.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsLoginTest extends AppTestSupport {
    private ClockServerProcess server;
    private SettingsActivity settings;
    private Dialog login;

    @Before
    public void openSettingsBehindLogin() throws Exception {
        server = new ClockServerProcess();
        saveSettings(server.url, 5, "1111", false, true, false, false, false);
        MainActivity main = launch();
        main.findViewById(R.id.btn_settings).performClick();
        settings = follow(main, SettingsActivity.class);
        login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof SettingsLogin && login.isShowing());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private String logIn(String user, String password) {
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_login_password)).setText(password);
        login.findViewById(R.id.btn_login_login).performClick();
        waitFor("the login's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void rightLoginDismissesTheDialog() {
        assertEquals("Successfull Login", logIn("manager", "secret"));
        assertFalse(login.isShowing());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void wrongLoginOrServerDownKeepsTheDialog() throws Exception {
        assertEquals("Connection failed or invalid login details.", logIn("manager", "wrong"));
        assertTrue(login.isShowing());
        server.stop();
        assertEquals("Connection failed or invalid login details.", logIn("manager", "secret"));
        assertTrue(login.isShowing());
    }

    @Test
    public void cancelClosesSettingsOnceAnAccountIsSet() {
        login.findViewById(R.id.btn_login_cancel).performClick();
        assertFalse(login.isShowing());
        assertTrue(settings.isFinishing());
    }
}
