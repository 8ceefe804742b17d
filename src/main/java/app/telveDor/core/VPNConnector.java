package app.telveDor.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Binds OpenVpnService and calls onUpdate on the main thread when bound, at each state change and
 * once a second while bound. Only an activity's connector (ownsDialog) closes the active dialog.
 */
public abstract class VPNConnector {
    public OpenVpnService service;
    private final Context context;
    private final boolean ownsDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            onUpdate(service);
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onUpdate(service);
            handler.postDelayed(this, 1000);
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((OpenVpnService.LocalBinder) binder).getService();
            synchronized (service.listeners) {
                service.listeners.add(update);
            }
            handler.post(tick);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            handler.removeCallbacks(tick);
        }
    };

    public VPNConnector(Context context, boolean ownsDialog) {
        this.context = context;
        this.ownsDialog = ownsDialog;
        context.bindService(new Intent(context, OpenVpnService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public abstract void onUpdate(OpenVpnService service);

    /** Stops the updates. The service stays reachable through the field, as a started service. */
    public void unbind() {
        handler.removeCallbacks(tick);
        if (service != null) {
            synchronized (service.listeners) {
                service.listeners.remove(update);
            }
        }
        context.unbindService(connection);
    }

    public void stopActiveDialog() {
        if (ownsDialog && service != null) {
            service.stopActiveDialog();
        }
    }
}
