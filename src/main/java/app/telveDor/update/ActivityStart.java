package app.telveDor.update;

import android.content.Context;
import android.content.Intent;

/** Starts the app again from its launcher, in a new task. */
public class ActivityStart {
    public static void getInstance(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
