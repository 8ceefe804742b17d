package app.telveDor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.telveDor.update.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServers;

/**
 * The README's start command: runs the app in Robolectric from its launcher, with the stand-in
 * servers and sample data of stubs/, saves the screen it reaches as target/start.png and prints
 * its text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        StandInServers servers = StandInServers.start(new File("stubs/data"));
        // FirebaseFirestore reads this property on each collection() call, so it must be set
        // before the app first queries Firestore.
        System.setProperty("firestore.dir", "stubs/firestore");
        AppTest.host(RuntimeEnvironment.getApplication(), servers, "start-device");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next screen is not hard-coded. It is whatever class the splash's started intent
        // names, loaded by name and built with a null intent.
        Activity screen = Robolectric.buildActivity(
                Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName()).asSubclass(Activity.class),
                null).setup().get();
        // A single idle would miss work posted later by background threads such as HTTP calls.
        // Twenty rounds of idle plus a 100 ms sleep give those threads about two seconds to post
        // back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = screen.getWindow().getDecorView();
        // setup() has laid the decor view out, so its size is the screen size. A zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + screen.getClass().getSimpleName() + " (target/start.png):");
        print(root);
        servers.stop();
    }

    /**
     * Writes a view's text before its children's, in child order, and skips a view that is not
     * VISIBLE together with its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, so an empty field with hint Email
            // prints [Email]. Any other TextView prints its text as it is, and an empty text is
            // then skipped.
            String shown = text.getText().length() > 0 || !(text instanceof EditText) ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
