/*
 * Drives the login screen against the accounts file written in AppTest: a good account, each
 * refusal and failure toast, a rotation while the request is in flight, the password eye button,
 * the expiry refresh on a logged-in launch, logout, and Util's day counter. Tests type into the
 * fields, click, then wait with waitUntil because answers arrive from HTTP threads.
 */
package app.telveDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.telveDor.update.Util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    /**
     * Today plus the given days as dd/MM/yyyy; with 30 it matches the demo account's expiry.
     */
    private static String daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
    }

    private static void login(Activity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.edtUserEmail)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        // click idles the main looper only once; the server's answer comes later, so callers wait
        // for its effects.
        click(activity, R.id.btnLogin);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void validAccountLogsInAndShowsDaysLeft() throws Exception {
        Activity activity = launch();
        login(activity, "demo", "demo123");
        // tvLeftDays is absent until a successful login changes the layout, so its appearance
        // marks the answer as handled.
        waitUntil(() -> activity.findViewById(R.id.tvLeftDays) != null);
        assertEquals("30 Days Left", text(activity, R.id.tvLeftDays));
        assertEquals(daysFromNow(30), prefs.getString("pre_expiry_date", ""));
        assertEquals("demo", prefs.getString("pre_user_name_doel", ""));
        assertEquals("demo123", prefs.getString("pre_password_doel", ""));
        assertTrue(prefs.getBoolean("pre_user_is_login", false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginRefusalsAndErrors() throws Exception {
        Activity activity = launch();
        // An empty name and a one-space password are both refused with an error before any
        // request, and no dialog is opened.
        login(activity, "", "x");
        assertEquals("Required", ((EditText) activity.findViewById(R.id.edtUserEmail)).getError());
        login(activity, "demo", " ");
        assertEquals("Required", ((EditText) activity.findViewById(R.id.edtPassword)).getError());
        assertNull(ShadowDialog.getLatestDialog());

        // Wrong password, an account whose active flag is false, and one with -3 days left, each
        // matched to its toast.
        String[][] cases = {
            {"demo", "wrong", "Please enter valid information!"},
            {"off", "off123", "Your user has been deactivated!"},
            {"old", "old123", "Your user has been expired!"},
        };
        for (String[] c : cases) {
            login(activity, c[0], c[1]);
            waitUntil(() -> ShadowToast.showedToast(c[2]));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The API base now points at a /missing/ path, giving "Login Failed!"; with the servers
        // stopped the request cannot connect and "Response Failed!" shows instead.
        prefs.saveString("pre_api_url", "http://127.0.0.1:" + servers.port() + "/missing/");
        login(activity, "demo", "demo123");
        waitUntil(() -> ShadowToast.showedToast("Login Failed!"));
        servers.stop();
        login(activity, "demo", "demo123");
        waitUntil(() -> ShadowToast.showedToast("Response Failed!"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // None of these outcomes marks the user as logged in.
        assertFalse(prefs.getBoolean("pre_user_is_login", false));
    }

    @Test
    public void leavingDuringLoginDropsTheAnswer() throws Exception {
        Activity activity = launch();
        ((EditText) activity.findViewById(R.id.edtUserEmail)).setText("demo");
        ((EditText) activity.findViewById(R.id.edtPassword)).setText("demo123");
        activity.findViewById(R.id.btnLogin).performClick();
        launched.get(0).recreate(); // a rotation before the answer comes
        // Gives the answer time to arrive, then runs its callbacks: nothing is saved, no failure
        // toast appears, the dialog is closed and the recreated screen still shows the login
        // button.
        Thread.sleep(500);
        idle();
        assertFalse(prefs.getBoolean("pre_user_is_login", false));
        assertFalse(ShadowToast.showedToast("Response Failed!"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shown(launched.get(0).get().findViewById(R.id.btnLogin)));
    }

    @Test
    public void eyeButtonShowsAndHidesThePassword() {
        Activity activity = launch();
        EditText password = activity.findViewById(R.id.edtPassword);
        ImageButton eye = activity.findViewById(R.id.ibPassword);
        click(activity, R.id.ibPassword);
        // A null transformation shows the password as plain text and the icon switches to
        // visibility-off; a second click restores both.
        assertNull(password.getTransformationMethod());
        assertEquals(R.drawable.ic_visibility_off, shadowOf(eye.getDrawable()).getCreatedFromResId());
        click(activity, R.id.ibPassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.ic_visibility, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void connectScreenRefreshesTheExpiry() throws Exception {
        prefs.saveBoolean("pre_user_is_login", true);
        prefs.saveString("pre_user_name_doel", "demo");
        prefs.saveString("pre_password_doel", "demo123");
        // A stale left_days of 2 proves the label is rebuilt from the server's answer for the
        // saved credentials, not from the stored value.
        prefs.saveString("left_days", "2");
        Activity activity = launch();
        waitUntil(() -> text(activity, R.id.tvLeftDays).equals("30 Days Left"));
        assertEquals(daysFromNow(30), prefs.getString("pre_expiry_date", ""));
    }

    @Test
    public void logoutAsksThenShowsTheLoginScreen() {
        prefs.saveBoolean("pre_user_is_login", true);
        prefs.saveString("pre_expiry_date", daysFromNow(30));
        Activity activity = launch();
        click(activity, R.id.txtLogout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No closes the dialog and keeps the connect screen; Yes clears the login flag, sets the
        // expiry to an empty string and shows the login form, which a fresh launch also shows.
        dialog.findViewById(R.id.tvNo).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(shown(activity.findViewById(R.id.tvStatus)));

        click(activity, R.id.txtLogout);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tvYes).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(shown(activity.findViewById(R.id.btnLogin)));
        assertFalse(prefs.getBoolean("pre_user_is_login", true));
        assertEquals("", prefs.getString("pre_expiry_date", null));
        assertTrue(shown(launch().findViewById(R.id.btnLogin)));
    }

    @Test
    public void daysAreCountedByCalendarDay() {
        Calendar from = Calendar.getInstance();
        // 23:30 to 00:15 the next day is 45 minutes yet counts 1; 01:00 the same day counts 0, a
        // day 30 days later counts 30 and three days earlier gives -3, so whole calendar days are
        // counted with sign.
        from.set(2026, Calendar.MARCH, 10, 23, 30);
        Calendar to = (Calendar) from.clone();
        to.set(2026, Calendar.MARCH, 11, 0, 15);
        assertEquals(1, Util.getCountOfDays(from.getTimeInMillis(), to.getTimeInMillis()));
        to.set(2026, Calendar.MARCH, 10, 1, 0);
        assertEquals(0, Util.getCountOfDays(from.getTimeInMillis(), to.getTimeInMillis()));
        to.set(2026, Calendar.APRIL, 9, 12, 0);
        assertEquals(30, Util.getCountOfDays(from.getTimeInMillis(), to.getTimeInMillis()));
        to.set(2026, Calendar.MARCH, 7, 12, 0);
        assertEquals(-3, Util.getCountOfDays(from.getTimeInMillis(), to.getTimeInMillis()));
    }
}
