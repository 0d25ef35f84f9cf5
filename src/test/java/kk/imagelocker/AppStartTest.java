/*
 * Checks a first launch: the app's own application class is running and has made the hidden
 * thumbnails folder, and the launcher screen is a LoginActivity asking for a new PIN.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dn3.videolocker.R;

import java.io.File;

public class AppStartTest extends AppTestBase {

    @Test
    public void startShowsCreatePinScreenWithKeypad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof UILApplication);
        assertTrue(new File(STORAGE, ".DVL/.thumbnails").isDirectory());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher activity is not a LoginActivity.
        LoginActivity login = (LoginActivity) start(
                Class.forName(launch.getComponent().getClassName()).asSubclass(LoginActivity.class),
                launch);

        assertEquals(string(R.string.create_password_4_8), text(login, R.id.txtDisplay));
        // Twelve keys: digits 1 to 9 tagged by their value, then QUIT, ZERO and OK tagged 10, 11
        // and 12.
        assertEquals(12, ((ViewGroup) login.findViewById(R.id.keyContainer)).getChildCount());
    }
}
