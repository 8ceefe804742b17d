/*
 * Static helpers for calendar day counts, toasts, a single shared progress dialog, hiding the
 * keyboard and empty-string checks.
 */
package app.telveDor.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Calendar;

public class Util {
    /**
     * Only one progress dialog is tracked, and showing a new one first dismisses the previous one.
     */
    private static ProgressDialog progressDialog;

    /** Calendar days from the day of one time to the day of another; negative when to is earlier. */
    public static int getCountOfDays(long from, long to) {
        // Both times are moved to local midnight and the difference is rounded, so a 23 or 25 hour
        // day around a clock change still counts as one. Example: 23:00 to 01:00 the next day
        // gives 1.
        return (int) Math.round((startOfDay(to) - startOfDay(from)) / 86400000.0);
    }

    public static int getRemainingDays(long expiry) {
        // Gives 0 when the expiry falls on today, even if that moment has passed.
        return getCountOfDays(System.currentTimeMillis(), expiry);
    }

    private static long startOfDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    public static void showToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showProgressDialog(Context context, String msg) {
        cancelProgressDialog();
        progressDialog = ProgressDialog.show(context, null, msg, true);
    }

    public static void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to use, so nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNullOrEmptyString(String s) {
        return s == null || s.isEmpty();
    }
}
