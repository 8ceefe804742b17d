/*
 * Opens RegistrationActivity and ends itself.
 */
package app.telveDor.update;

import android.app.Activity;
import android.os.Bundle;

/** The launcher: hands over to RegistrationActivity. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegistrationActivity.getInstance(this);
        // Finishing removes this screen from the back stack, so pressing back does not return to
        // it.
        finish();
    }
}
