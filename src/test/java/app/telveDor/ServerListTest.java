/*
 * Checks how launching the app mirrors Firestore data into Realm and preferences: active servers
 * and the priority-one choice, updates and deletions of stored rows, the empty case, trial expiry
 * by device id, the network-info lookup and available subscriptions. Each test adds or overwrites
 * documents over AppTest's frankfurt and amsterdam servers before launch().
 */
package app.telveDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;

import app.telveDor.update.models.Server;
import app.telveDor.update.models.SkuName;

import io.realm.Realm;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServerListTest extends AppTest {
    /**
     * Looks up by the CFId primary key; null when the mirror holds no such server.
     */
    private static Server stored(String cfId) {
        return Realm.getDefaultInstance().where(Server.class).equalTo("CFId", cfId).findFirst();
    }

    @Test
    public void activeServersAreMirroredAndPriorityOneIsSelected() throws Exception {
        // Overwriting the setup documents moves priority 1 to zurich; paris is written inactive.
        doc("Servers", "frankfurt", server("Frankfurt", "DE", 2, "vpnuser1"));
        doc("Servers", "amsterdam", server("Amsterdam", "NL", 3, "vpnuser2"));
        doc("Servers", "zurich", server("Zurich", "CH", 1, "vpnuser3"));
        doc("Servers", "paris", server("Paris", "FR", 4, "vpnuser4").replace("\"IsActive\":true", "\"IsActive\":false"));
        prefs.saveBoolean("pre_user_is_login", true);
        launch();
        // Only the three active servers are stored, and the selected one's gateway user and
        // password are copied into pre_user_name and pre_password.
        assertEquals(3, Realm.getDefaultInstance().where(Server.class).count());
        assertNull(stored("paris"));
        assertEquals("Zurich", prefs.getServer().getServerName());
        assertEquals("vpnuser3", prefs.getString("pre_user_name", ""));
        assertEquals("vpnpass3", prefs.getString("pre_password", ""));

        // A second launch shows the stored selection's name and flag code.
        Activity again = launch();
        assertEquals("Zurich", ((TextView) again.findViewById(R.id.serverName)).getText().toString());
        assertEquals("CH", again.findViewById(R.id.serverImage).getContentDescription());
    }

    @Test
    public void mirrorUpdatesDeletesAndSkips() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Stale rows: frankfurt with old values and a connection-fail flag, and gone, which no
        // document matches.
        realm.insertOrUpdate(new Server("10.0.0.9", "p", "Old Frankfurt", "u", "DE", true, 5, "frankfurt", 0, true));
        realm.insertOrUpdate(new Server("10.0.0.8", "p", "Gone", "u", "XX", true, 2, "gone", 0, false));
        // A document whose IP key is renamed to Address.
        doc("Servers", "broken", server("Broken", "BR", 3, "vpnuser3").replace("\"IP\"", "\"Address\""));
        launch();
        // After launch frankfurt takes the document's values, no row keeps a failure flag, gone is
        // deleted and broken is skipped, leaving frankfurt and amsterdam.
        Server frankfurt = stored("frankfurt");
        assertEquals("Frankfurt", frankfurt.getServerName());
        assertEquals("127.0.0.1", frankfurt.getIp());
        assertEquals(1, frankfurt.getPriority());
        assertEquals(0, realm.where(Server.class).equalTo("IsConnectionfail", true).count());
        assertNull(stored("gone"));
        assertNull(stored("broken"));
        assertEquals(2, realm.where(Server.class).count());
    }

    @Test
    public void noActiveServerLeavesTheCredentialsAlone() throws Exception {
        // With no server documents nothing is selected and the stored gateway user is left as it
        // was.
        for (File f : new File(store, "Servers").listFiles()) {
            f.delete();
        }
        prefs.saveString("pre_user_name", "kept");
        launch();
        assertNull(prefs.getServer());
        assertEquals("kept", prefs.getString("pre_user_name", ""));
    }

    @Test
    public void trialDaysShowOnTheConnectScreen() throws Exception {
        long day = 86400000L;
        // Five days of trial for device-1; the first launch stores the expiry and the second shows
        // 5 in the days layout.
        doc("TrialUsers", "device-1", "{\"ExpiryDate\":" + (System.currentTimeMillis() + 5 * day) + "}");
        prefs.saveBoolean("pre_user_is_login", true);
        launch();
        assertTrue(prefs.getLong("pre_trial_expiry", 0) > System.currentTimeMillis());
        Activity activity = launch();
        assertTrue(shown(activity.findViewById(R.id.DaysLayout)));
        assertEquals("5", ((TextView) activity.findViewById(R.id.txtProgress)).getText().toString());

        // An expired trial hides the days layout and clears pre_is_demo_available after the same
        // two launches.
        doc("TrialUsers", "device-1", "{\"ExpiryDate\":" + (System.currentTimeMillis() - day) + "}");
        launch();
        activity = launch();
        assertFalse(shown(activity.findViewById(R.id.DaysLayout)));
        assertFalse(prefs.getBoolean("pre_is_demo_available", true));
    }

    @Test
    public void emptyDeviceIdLooksNothingUp() throws Exception {
        // A document exists under the empty id, so a stored expiry of 0 shows no lookup was made;
        // the rooted-device toast appears instead.
        doc("TrialUsers", "", "{\"ExpiryDate\":" + (System.currentTimeMillis() + 86400000L) + "}");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        launch();
        assertTrue(ShadowToast.showedToast("Rooted device is not allowed to use VPN. "));
        assertEquals(0, prefs.getLong("pre_trial_expiry", 0));
    }

    @Test
    public void networkInfoIsLookedUpAndKeptOnFailure() throws Exception {
        launch();
        waitUntil(() -> prefs.getString("pre_network_info", "").equals("AS64500 Test network"));
        // The info URL now fails and the data has changed, yet the earlier value stays.
        prefs.saveString("pre_ip_info_url", "http://127.0.0.1:" + servers.port() + "/missing/");
        write("ipinfo.txt", "127.0.0.1 AS64501 Other\n");
        launch();
        Thread.sleep(500);
        idle();
        assertEquals("AS64500 Test network", prefs.getString("pre_network_info", ""));
    }

    @Test
    public void availableSubscriptionsAreKept() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // A stale product and an unavailable one are both absent afterwards, so only monthly
        // remains.
        realm.insertOrUpdate(new SkuName("discontinued"));
        doc("Subscription", "monthly", "{\"PackageName\":\"monthly\",\"IsAvailable\":true}");
        doc("Subscription", "yearly", "{\"PackageName\":\"yearly\",\"IsAvailable\":false}");
        launch();
        assertEquals(1, realm.where(SkuName.class).count());
        assertEquals("monthly", realm.where(SkuName.class).findFirst().getProductID());
    }
}
