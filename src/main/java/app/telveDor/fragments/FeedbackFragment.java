/*
 * A fragment type whose only shown code is a static counter kept in UserPreferences.
 */
package app.telveDor.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import app.telveDor.update.UserPreferences;

public class FeedbackFragment extends Fragment {
    /** Counts the VPN profiles the user has added. */
    public static void recordProfileAdd(Context context) {
        UserPreferences cache = UserPreferences.getInstance(context);
        // Starts from 0 when nothing is stored, so the first call stores 1.
        cache.saveInteger("pre_profiles_added", cache.getInteger("pre_profiles_added", 0) + 1);
    }
}
