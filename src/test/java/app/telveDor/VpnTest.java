package app.telveDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.telveDor.update.ConnectFragment;
import app.telveDor.update.RegistrationActivity;
import app.telveDor.update.models.Server;

import io.realm.Realm;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VpnTest extends AppTest {
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RegistrationActivity connectScreen() {
        prefs.saveBoolean("pre_user_is_login", true);
        return launch();
    }

    private void connect(Activity activity) {
        // The tap alone starts the consent activity, as the last steps of tapDisconnectsOrCancels
        // show, and grantAndStart then carries the connect on.
        click(activity, R.id.ivConnectDesConnect);
        grantAndStart(activity);
    }

    private static Server stored(String cfId) {
        // Returns the first stored Server whose CFId field equals the id, or null if there is
        // none.
        return Realm.getDefaultInstance().where(Server.class).equalTo("CFId", cfId).findFirst();
    }

    @Test
    public void connectShowsConnectedAndCountsTheSessionTime() throws Exception {
        RegistrationActivity activity = connectScreen();
        connect(activity);
        waitUntil(() -> text(activity, R.id.tvStatus).equals("Connected"));
        assertEquals(5, vpn.getConnectionState());
        assertEquals(R.drawable.btn_vpn_connected,
                shadowOf(activity.findViewById(R.id.ivConnectDesConnect).getBackground()).getCreatedFromResId());
        // The sleep passes real time and idleFor passes looper time, so the expected range of 02
        // to 04 seconds allows for how the timer counts both, plus scheduling delay.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(activity, R.id.tvSessionTime).matches("00:00:0[2-4]"));

        activity.createNotification(null);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first posted notification, which is the one createNotification just
        // made.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Connected", shadowOf(notification).getContentTitle());
        assertEquals("DissConnect", notification.actions[0].title);

        // The tap intent must reopen RegistrationActivity. A second instance built from it must
        // read the live state as Connected, not start fresh.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RegistrationActivity.class.getName(), tap.getComponent().getClassName());
        ConnectFragment.mBinding = null; // the tap starts the app anew, before any connect screen is drawn
        launched.add(Robolectric.buildActivity(RegistrationActivity.class, tap).setup());
        // Index 1 is the instance just added; index 0 is the one launched by connectScreen.
        assertEquals("Connected", text(launched.get(1).get(), R.id.tvStatus));
    }

    @Test
    public void tapDisconnectsOrCancels() throws Exception {
        RegistrationActivity activity = connectScreen();
        connect(activity);
        waitUntil(() -> text(activity, R.id.tvStatus).equals("Connected"));
        // Tapping while connected disconnects, and it also resets the session timer to zero.
        click(activity, R.id.ivConnectDesConnect);
        assertEquals(6, vpn.getConnectionState());
        assertEquals("Disconnected", text(activity, R.id.tvStatus));
        assertEquals("00:00:00", text(activity, R.id.tvSessionTime));
        // The key is read with a default of true, so false proves the tap wrote it.
        assertFalse(prefs.getBoolean("pre_is_connected_by_user", true));

        // A loopback socket that listens but never replies keeps the connect attempt in state 1.
        // Port 0 lets the system pick a free port.
        try (ServerSocket silentGateway = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            prefs.saveInteger("pre_gateway_port", silentGateway.getLocalPort());
            connect(activity);
            waitUntil(() -> vpn.getConnectionState() == 1);
            idle();
            // Tapping while the connect is still pending cancels it straight to state 6.
            click(activity, R.id.ivConnectDesConnect);
            assertEquals(6, vpn.getConnectionState());
            idle();
            assertEquals("Disconnected", text(activity, R.id.tvStatus));
        }

        prefs.saveInteger("pre_gateway_port", servers.port());
        connect(activity);
        waitUntil(() -> vpn.getConnectionState() == 5);
        // Disconnects through the activity's method instead of a tap; the state must still become
        // 6.
        activity.disconnectVPN();
        assertEquals(6, vpn.getConnectionState());
        idle();

        // No grant follows this tap, so the consent activity it starts stays pending. A second tap
        // while that prompt is up must start nothing.
        click(activity, R.id.ivConnectDesConnect);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the consent prompt is up; the idle service reports 6
        click(activity, R.id.ivConnectDesConnect);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedServerIsReportedAndTheNextOneConnects() throws Exception {
        // The test expects the gateway to refuse this Frankfurt server, so that the app fails over
        // to the amsterdam server.
        doc("Servers", "frankfurt", server("Frankfurt", "DE", 1, "vpnuser9"));
        // Saved here so that the feedback log carries it as NetworkInfo.
        prefs.saveString("pre_network_info", "AS64500 Test network");
        RegistrationActivity activity = connectScreen();
        connect(activity);
        waitUntil(() -> prefs.getServer().getCFId().equals("amsterdam"));
        // The failure writes exactly one JSON file under the FeedBack collection folder. Its Log
        // field is itself a JSON string, hence the second parse.
        File[] feedback = new File(store, "FeedBack").listFiles();
        assertEquals(1, feedback.length);
        JSONObject log = new JSONObject(new JSONObject(Files.readString(feedback[0].toPath())).getString("Log"));
        assertEquals("1.01", log.getString("AppVersion"));
        assertEquals("Frankfurt", log.getString("ServerName"));
        assertEquals("127.0.0.1", log.getString("ServerIP"));
        assertEquals("vpnuser9", log.getString("UserName"));
        assertEquals("AS64500 Test network", log.getString("NetworkInfo"));

        // The dialog must explain the refusal. It must still be the latest dialog after the next
        // connect succeeds, and pausing the activity must dismiss it.
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(reason).getMessage().toString().contains("refused"));
        grantAndStart(activity);
        waitUntil(() -> text(activity, R.id.tvStatus).equals("Connected"));
        assertEquals(reason, ShadowAlertDialog.getLatestAlertDialog());
        launched.get(0).pause();
        assertFalse(reason.isShowing());
    }

    @Test
    public void failoverMovesFailedServersLastAndStopsWhenAllFailed() throws Exception {
        // Leaves gateway.txt with a line only for user nobody, so every sign-in is refused.
        // StandInServers rereads the file on each request, so the change applies at once.
        write("gateway.txt", "nobody nothing\n");
        RegistrationActivity activity = connectScreen();
        connect(activity);
        waitUntil(() -> prefs.getServer().getCFId().equals("amsterdam"));
        // After the first failure, frankfurt is moved last at priority 3, amsterdam becomes 1, and
        // exactly one server is marked as failed.
        assertEquals(3, stored("frankfurt").getPriority());
        assertEquals(1, stored("amsterdam").getPriority());
        assertEquals(1, Realm.getDefaultInstance().where(Server.class).equalTo("IsConnectionfail", true).count());
        assertEquals("vpnuser2", prefs.getString("pre_user_name", ""));

        // Once every server has failed, the failed flags are cleared, a second feedback file is
        // written and a toast is shown, and no new consent prompt starts.
        grantAndStart(activity);
        waitUntil(() -> ShadowToast.showedToast("Something went wrong, please try again"));
        assertEquals(0, Realm.getDefaultInstance().where(Server.class).equalTo("IsConnectionfail", true).count());
        assertEquals(2, new File(store, "FeedBack").list().length);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Disconnected", text(activity, R.id.tvStatus));
    }
}
