package ers.ERS_MobileClock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.embarcadero.ERS_MobileClock.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the clock server's stand-in and the app against it, as a first-time user would: the 3 s
 * welcome, registration skipped, the stand-in's address, account and a pin typed into Settings,
 * then the main screen with the server's data. It prints each screen and the calls the clock page
 * got, and saves pictures under target/. Run it with: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        ClockServerProcess server = new ClockServerProcess();
        System.out.println("Clock server stand-in: " + server.url);
        try {
            MainActivity main = launch();
            RegisterActivity register = follow(main, RegisterActivity.class);
            shown(register, "target/start-screen.png");
            register.findViewById(R.id.btn_reg_skip).performClick();
            backToMain();

            SettingsActivity settings = follow(main, SettingsActivity.class);
            shown(settings, null);
            ((EditText) settings.findViewById(R.id.edt_server_url)).setText(server.url);
            ((EditText) settings.findViewById(R.id.edt_account_id)).setText("5");
            ((EditText) settings.findViewById(R.id.edt_employee_pin)).setText("1111");
            settings.findViewById(R.id.btn_save_settings).performClick();
            RecordingWebViewShadow.LOADED.clear();
            backToMain();

            String clockPage = "file:///android_asset/mobile/clock.html";
            waitFor("the clock page", () -> RecordingWebViewShadow.LOADED.contains(clockPage));
            shadowOf(webView(main)).getWebChromeClient().onProgressChanged(webView(main), 100);
            ImageView icon = main.findViewById(R.id.img_connection);
            waitFor("the page and the connection", () -> lastCall("drawEmployee") != null
                    && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.online);

            shown(main, "target/main-screen.png");
            System.out.println("Time: " + ((TextView) main.findViewById(R.id.lbl_time)).getText());
            System.out.println("Connection: "
                    + (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.online ? "online" : "offline"));
            for (String url : RecordingWebViewShadow.LOADED) {
                System.out.println("Clock page got: " + url);
            }
        } finally {
            server.stop();
        }
    }

    private static void shown(Activity activity, String picture) throws Exception {
        System.out.println("Screen shown: " + activity.getClass().getSimpleName());
        if (picture == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture saved: " + new File(picture).getAbsolutePath());
    }
}
