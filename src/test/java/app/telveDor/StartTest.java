/*
 * Starts from the launcher's splash screen and checks that the splash finishes and the
 * registration activity shows its email, password and login views. The registration activity is
 * built from the intent the splash started, so it gets that intent's extras.
 */
package app.telveDor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.telveDor.update.RegistrationActivity;
import app.telveDor.update.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void launcherOpensTheLoginScreen() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity activity = Robolectric.buildActivity(RegistrationActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(splash.isFinishing());
        assertTrue(shown(activity.findViewById(R.id.edtUserEmail)) && shown(activity.findViewById(R.id.edtPassword)));
        assertTrue(shown(activity.findViewById(R.id.btnLogin)));
    }
}
