/*
 * Runs one VPN connection attempt at a time for the profile named in the start intent and reports
 * progress as a state number. onStartCommand reads the port and credentials from UserPreferences,
 * drops any current tunnel, records the new one and opens it on a new thread. connect applies the
 * outcome only while that tunnel is still the recorded one, so a stop or a newer start wins over a
 * slow attempt. Each state change posts every registered listener to the main thread.
 */
package app.telveDor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.telveDor.VpnProfile;
import app.telveDor.update.UserPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Tunnel;

/**
 * Connects the selected profile through the tunnel. States: 4 connecting, 1 authenticating,
 * 3 authenticated (setting up the tunnel), 5 connected, 6 disconnected.
 */
public class OpenVpnService extends VpnService {
    public Date startTime;
    /**
     * Volatile because the connect thread writes it while bound clients read it through
     * getConnectionState.
     */
    private volatile int connectionState = 6;
    private Tunnel tunnel;
    private String waitingMessage;
    private AlertDialog activeDialog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled by bound clients and guarded by its own lock, since setState walks it from the
     * connect thread.
     */
    final List<Runnable> listeners = new ArrayList<>();

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        UserPreferences cache = UserPreferences.getInstance(this);
        // The port falls back to 443 when none was saved, and the user name and password fall back
        // to empty strings.
        final Tunnel attempt = new Tunnel(profile.mServerName, cache.getInteger("pre_gateway_port", 443));
        final String user = cache.getString("pre_user_name", "");
        final String password = cache.getString("pre_password", "");
        // Clearing the old tunnel first means a connect thread still running for it sees that it
        // has been superseded.
        stopVPN();
        tunnel = attempt;
        setState(4);
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(attempt, user, password);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void connect(Tunnel attempt, String user, String password) {
        try {
            setState(1);
            attempt.open(user, password);
            synchronized (this) {
                // A stopVPN or a newer start replaced this attempt while open was blocking, so
                // this result is dropped and the state is left alone.
                if (tunnel != attempt) {
                    return;
                }
                setState(3);
                startTime = new Date();
                setState(5);
            }
        } catch (IOException e) {
            synchronized (this) {
                if (tunnel != attempt) {
                    return;
                }
                tunnel = null;
                waitingMessage = e.getMessage();
                setState(6);
            }
            // The failure is also broadcast locally with a fixed message, for any receivers of
            // this action.
            Intent error = new Intent("app.onionvpn.VPN_ERRORS");
            error.putExtra("app.onionvpn.EXTRA_TYPE", 1);
            error.putExtra("com.toofanboss.EXTRA_MESSAGE", "Error");
            LocalBroadcastManager.getInstance(this).sendBroadcast(error);
        }
    }

    private void setState(int state) {
        if (connectionState != state) {
            connectionState = state;
            synchronized (listeners) {
                for (Runnable listener : listeners) {
                    mainHandler.post(listener);
                }
            }
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public synchronized void stopVPN() {
        tunnel = null;
        setState(6);
    }

    /** Shows the reason the last attempt failed, once, on the given activity. */
    public void startActiveDialog(Activity activity) {
        if (waitingMessage != null && activeDialog == null && activity != null) {
            activeDialog = new AlertDialog.Builder(activity).setMessage(waitingMessage)
                    .setNeutralButton("OK", null).show();
            waitingMessage = null;
        }
    }

    public void stopActiveDialog() {
        if (activeDialog != null) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    /**
     * Example: 3725 seconds after startMillis this gives 01:02:05, and the hours do not wrap at
     * 24.
     */
    public static String formatElapsedTime(long startMillis) {
        long seconds = (System.currentTimeMillis() - startMillis) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
