/*
 * Base for the Robolectric tests: before each test it writes account, gateway and IP-info files
 * plus two server documents into temporary folders, starts StandInServers over the data folder and
 * points the app's URLs, gateway port and ping host at that one local port. Subclasses add or
 * overwrite documents with doc() before launch(), then drive the screen with click(), idle() and
 * waitUntil(). After each test every launched controller is closed and the servers are stopped.
 */
package app.telveDor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import app.telveDor.api.GrantPermissionsActivity;
import app.telveDor.core.OpenVpnService;
import app.telveDor.update.RegistrationActivity;
import app.telveDor.update.UserPreferences;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/**
 * Runs the app as the system would: the stand-in servers on this machine with the data each test
 * writes, the settings pointing at them, and the VPN service bound and started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    protected UserPreferences prefs;
    protected StandInServers servers;
    protected File data;
    protected File store;
    protected OpenVpnService vpn;
    protected final List<ActivityController<?>> launched = new ArrayList<>();

    @Before
    public void startServers() throws IOException {
        app = RuntimeEnvironment.getApplication();
        prefs = UserPreferences.getInstance(app);
        data = tmp.newFolder("data");
        store = tmp.newFolder("firestore");
        // Each later doc() call writes into this same folder as collection/id.json.
        System.setProperty("firestore.dir", store.getPath());
        // One account per line: name, password, active flag, days left; LoginTest expects demo to
        // get 30 days, old (-3) to be expired and off (false) to be deactivated.
        write("accounts.txt", "demo demo123 true 30\nold old123 true -3\noff off123 false 30\n");
        // Gateway users and passwords matching what server() derives, e.g. vpnuser1 gives
        // vpnpass1.
        write("gateway.txt", "vpnuser1 vpnpass1\nvpnuser2 vpnpass2\n");
        write("ipinfo.txt", "127.0.0.1 AS64500 Test network\n");
        doc("Servers", "frankfurt", server("Frankfurt", "DE", 1, "vpnuser1"));
        doc("Servers", "amsterdam", server("Amsterdam", "NL", 2, "vpnuser2"));
        servers = StandInServers.start(data);
        // device-1 becomes the ANDROID_ID, the key under which ServerListTest writes TrialUsers
        // documents.
        vpn = host(app, servers, "device-1");
    }

    /** Points the app's settings at the stand-in servers and binds the VPN service as the system would. */
    static OpenVpnService host(Application app, StandInServers servers, String deviceId) {
        UserPreferences prefs = UserPreferences.getInstance(app);
        String base = "http://127.0.0.1:" + servers.port() + "/";
        prefs.saveString("pre_api_url", base);
        prefs.saveString("pre_ip_echo_url", base + "ip");
        prefs.saveString("pre_ip_info_url", base + "json/");
        prefs.saveInteger("pre_gateway_port", servers.port());
        prefs.saveString("pre_ping_host", "127.0.0.1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        OpenVpnService vpn = Robolectric.buildService(OpenVpnService.class).create().get();
        // Registers the service's binder so the app's bindService for OpenVpnService reaches this
        // same instance, which tests then query directly.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVpnService.class), vpn.onBind(null));
        return vpn;
    }

    @After
    public void stopServers() {
        for (ActivityController<?> controller : launched) {
            controller.close();
        }
        servers.stop();
    }

    protected void write(String file, String text) throws IOException {
        Files.writeString(new File(data, file).toPath(), text);
    }

    protected void doc(String collection, String id, String json) throws IOException {
        File dir = new File(store, collection);
        dir.mkdirs();
        // Writing an existing id replaces that document, which ServerListTest uses to change the
        // setup servers' priorities.
        Files.writeString(new File(dir, id + ".json").toPath(), json);
    }

    protected static String server(String name, String flag, int priority, String user) {
        return "{\"Flag\":\"" + flag + "\",\"IP\":\"127.0.0.1\",\"Password\":\"" + user.replace("user", "pass")
                + "\",\"ServerName\":\"" + name + "\",\"UserName\":\"" + user + "\",\"IsActive\":true,\"Priority\":"
                + priority + ",\"CFId\":\"" + name.toLowerCase() + "\"}";
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background threads (HTTP, the VPN worker) run until done. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about five seconds, running main-looper tasks
        // after each sleep so callbacks posted from background threads get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    protected RegistrationActivity launch() {
        ActivityController<RegistrationActivity> controller = Robolectric.buildActivity(RegistrationActivity.class);
        // Recorded before setup so stopServers closes it even when setup or the test fails.
        launched.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Plays the system's part after a connect tap: the consent, then the service's start. */
    protected void grantAndStart(Activity activity) {
        // The connect tap starts GrantPermissionsActivity; it is built from that intent, its
        // consent request is answered RESULT_OK, and started services are cleared just before so
        // the next one read is the start caused by the consent, handed to onStartCommand by hand.
        Intent grant = shadowOf(activity).getNextStartedActivity();
        Activity permissions = Robolectric.buildActivity(GrantPermissionsActivity.class, grant).setup().get();
        Intent consent = shadowOf(permissions).getNextStartedActivityForResult().intent;
        shadowOf(app).clearStartedServices();
        shadowOf(permissions).receiveResult(consent, Activity.RESULT_OK, null);
        shadowOf(app).clearNextStartedActivities();
        vpn.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
