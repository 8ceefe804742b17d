/*
 * Exercises the logged-in screens of RegistrationActivity: picking a server while connected, the
 * drawer links, the settings fragment's boxes, plan label, links, scrolling and logout, and the
 * plans fragment's back paths. find() walks the view tree to reach views inside the fragment
 * container, and openedUrl() uses it to read what the settings links load into a WebView.
 */
package app.telveDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import app.telveDor.DeolVpn.NavigationDraweActivity;
import app.telveDor.update.FragmentPlans;
import app.telveDor.update.FragmentSettings;
import app.telveDor.update.RegistrationActivity;
import app.telveDor.update.SplashActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {
    /**
     * Setting the login flag first makes launch() open on the connect screen instead of the login
     * form.
     */
    private RegistrationActivity connectScreen() {
        prefs.saveBoolean("pre_user_is_login", true);
        return launch();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first, pre-order: the given view itself is checked first, then each child in order,
     * returning the first match or null.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Opens a new settings fragment before each click, then reads the last URL loaded by the first
     * WebView found under the container.
     */
    private static String openedUrl(RegistrationActivity activity, int link) {
        activity.openFragment(FragmentSettings.newInstance());
        idle();
        click(activity, link);
        return shadowOf((WebView) find(activity.findViewById(R.id.container), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void choosingALocationSelectsItAndStopsTheVpn() throws Exception {
        // A third server, so the location list below has three rows.
        doc("Servers", "london", server("London", "GB", 3, "vpnuser2"));
        prefs.saveLong("pre_trial_expiry", System.currentTimeMillis() + 10 * 86400000L); // days left: opening the screen stops nothing
        RegistrationActivity activity = connectScreen();
        // Connects first so choosing a location can be seen to stop the running VPN.
        click(activity, R.id.ivConnectDesConnect);
        grantAndStart(activity);
        waitUntil(() -> text(activity, R.id.tvStatus).equals("Connected"));

        click(activity, R.id.btnBestLocation);
        RecyclerView list = (RecyclerView) find(activity.findViewById(R.id.container), RecyclerView.class);
        assertEquals(3, list.getAdapter().getItemCount());
        list.getAdapter().createViewHolder(list, 0).itemView.performClick(); // a row with no position yet: ignored
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by their country label rather than by index, since the list's order
            // is not asserted here.
            if (((TextView) list.getChildAt(i).findViewById(R.id.rcountrynamebox)).getText().equals("London")) {
                list.getChildAt(i).performClick();
            }
        }
        idle();
        // The choice is saved as the selected server, the service reports connection state 6, and
        // the screen shows the disconnected button plus London's name and flag code.
        assertEquals("london", prefs.getServer().getCFId());
        assertEquals(6, vpn.getConnectionState());
        assertFalse(text(activity, R.id.tvStatus).equals("Connected"));
        assertEquals(R.drawable.btn_vpn_dissconnected,
                shadowOf(activity.findViewById(R.id.ivConnectDesConnect).getBackground()).getCreatedFromResId());
        assertEquals("London", text(activity, R.id.serverName));
        assertEquals("GB", activity.findViewById(R.id.serverImage).getContentDescription());
    }

    @Test
    public void drawerItems() {
        RegistrationActivity activity = connectScreen();
        click(activity, R.id.imgmenu);
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        for (int frame = 0; frame < 30; frame++) { // frames as a screen draws them: the drawer slides in computeScroll
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        // Rate-us opens the store page; customer support starts nothing until pre_support_number
        // is set, then opens a chat link to that number.
        click(activity, R.id.txtRateUs);
        assertEquals("market://details?id=com.telveDor", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.txtcustomersupport);
        assertNull(shadowOf(activity).getNextStartedActivity());
        prefs.saveString("pre_support_number", "15550100");
        click(activity, R.id.txtcustomersupport);
        assertEquals("whatsapp://send?phone=15550100", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Version 1.01", text(launch(), R.id.txtversion));
    }

    @Test
    public void settingsKeepTheBoxesAndShowThePlan() {
        RegistrationActivity activity = connectScreen();
        long tenDays = System.currentTimeMillis() + 10 * 86400000L;
        // Ten days of trial left give Free Plan and the expiry date in dd-MM-yyyy.
        prefs.saveLong("pre_trial_expiry", tenDays);
        activity.openFragment(FragmentSettings.newInstance());
        idle();
        click(activity, R.id.checkBoxautoconn);
        click(activity, R.id.checkBoxKillSwitch);
        assertEquals("Free Plan", text(activity, R.id.txtPlan));
        assertEquals("Expiry: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date(tenDays)), text(activity, R.id.txtExpiryDate));

        // With the trial ending now the label reads Expired, and a new fragment instance shows
        // both boxes still ticked, so their state outlives the fragment.
        prefs.saveLong("pre_trial_expiry", System.currentTimeMillis());
        activity.openFragment(FragmentSettings.newInstance());
        idle();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxautoconn)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBoxKillSwitch)).isChecked());
        assertEquals("Expired", text(activity, R.id.txtExpiryDate));

        // doel_subscription turns the plan into Paid and shows the date again, here today's, taken
        // from the trial expiry just set.
        prefs.saveBoolean("doel_subscription", true);
        activity.openFragment(FragmentSettings.newInstance());
        idle();
        assertEquals("Paid", text(activity, R.id.txtPlan));
        assertEquals("Expiry: " + new SimpleDateFormat("dd-MM-yyyy").format(new Date()), text(activity, R.id.txtExpiryDate));
    }

    @Test
    public void settingsLinksScrollAndLogout() throws Exception {
        RegistrationActivity activity = connectScreen();
        // Privacy and terms both open the same page; support opens the chat page.
        assertEquals("https://vendor.example/privacy/index.html", openedUrl(activity, R.id.txtPrivacyPolicy));
        assertEquals("https://vendor.example/privacy/index.html", openedUrl(activity, R.id.txtTermServices));
        assertEquals("https://tawk.to/chat/YOUR_PROPERTY_ID/default", openedUrl(activity, R.id.txtSupport));
        activity.openFragment(FragmentSettings.newInstance());
        idle();
        click(activity, R.id.txtRating);
        assertEquals("market://details?id=app.telveDor", shadowOf(activity).getNextStartedActivity().getDataString());
        click(activity, R.id.txtShare);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Scrolling 40 pixels down hides the plan label and scrolling back to the top shows it
        // again.
        View scroll = activity.findViewById(R.id.Scrollview);
        scroll.scrollTo(0, 40);
        assertFalse(shown(activity.findViewById(R.id.txtPlan)));
        scroll.scrollTo(0, 0);
        assertTrue(shown(activity.findViewById(R.id.txtPlan)));

        click(activity, R.id.btnLogout);
        // A second of looper time lets any delayed logout step run; the flag is cleared,
        // SplashActivity starts and this activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(prefs.getBoolean("pre_user_is_login", true));
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plansBackReturnsToTheConnectScreen() {
        RegistrationActivity activity = connectScreen();
        activity.openFragment(FragmentPlans.newInstance());
        idle();
        assertTrue(shown(activity.findViewById(R.id.recyclerview)));
        // Both the on-screen back button and the system back return from plans to the connect
        // screen.
        click(activity, R.id.imgbtnback);
        assertTrue(shown(activity.findViewById(R.id.tvStatus)));
        activity.openFragment(FragmentPlans.newInstance());
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity.findViewById(R.id.tvStatus)));

        // NavigationDraweActivity is checked only for holding a DrawerLayout in its content view.
        Activity drawer = Robolectric.buildActivity(NavigationDraweActivity.class).setup().get();
        assertTrue(find(drawer.findViewById(android.R.id.content), DrawerLayout.class) != null);
    }
}
