/*
 * Starts StandInServer on its fixed PORT, opens SplashScreenActivity through Host and lets
 * Host.follow wait for the screen that the splash screen starts, then walks that screen's views
 * and prints their texts. The server is stopped in finally, so a failing follow, which throws an
 * AssertionError when no screen was started, still frees the port for the next run.
 */
package nl.elrilor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.elrilor.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Starts the app as its launcher does, with the stand-in server running, and prints the screen it
 * reaches: `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(StandInServer.PORT);
        try {
            // Bound before the splash screen opens, because its onStart already starts the
            // SpiceManager, which binds this service.
            Host.bindSpiceService();
            Activity screen = Host.follow(Host.open(SplashScreenActivity.class));
            StringBuilder texts = new StringBuilder();
            collectTexts(screen.getWindow().getDecorView(), texts);
            System.out.println("Screen reached: " + screen.getClass().getSimpleName() + texts);
        } finally {
            server.stop();
        }
    }

    /**
     * Depth first; an invisible or gone view returns before its children are visited, so its whole
     * subtree is left out.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
