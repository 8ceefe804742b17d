/*
 * A screen with no layout that gets the user's VPN consent and then passes the profile UUID it was
 * started with on to OpenVpnService.
 */
package app.telveDor.api;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import app.telveDor.core.OpenVpnService;

/** Asks for the VPN permission, then starts OpenVpnService with the profile's UUID. */
public class GrantPermissionsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare returns null when consent was already given, so the result path runs at once, as
        // if the consent dialog had succeeded.
        Intent consent = VpnService.prepare(this);
        if (consent != null) {
            startActivityForResult(consent, 0);
        } else {
            onActivityResult(0, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            String key = getPackageName() + ".UUID";
            startService(new Intent(this, OpenVpnService.class).putExtra(key, getIntent().getStringExtra(key)));
        }
        finish();
    }
}
