/*
 * Initialises Realm once per process, before any activity or service starts.
 */
package app.telveDor;

import android.app.Application;

import io.realm.Realm;

public class VpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
    }
}
