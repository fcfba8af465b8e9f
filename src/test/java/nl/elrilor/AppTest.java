package nl.elrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.widget.TextView;

import nl.elrilor.activities.LoginActivity;
import nl.elrilor.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Runs the app from its start, as StartExample does, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The account that the stand-in server is seeded with. */
    protected static final String EMAIL = "anna@example.nl";
    protected static final String PASSWORD = "geheim123";

    protected StandInServer server;

    @Before
    public void startHost() {
        // Each test gets its own server on the fixed port, stopped again in stopHost.
        server = StandInServer.start(StandInServer.PORT);
        Host.bindSpiceService();
    }

    @After
    public void stopHost() {
        // Screens are closed before the server stops.
        Host.closeAll();
        server.stop();
    }

    /**
     * First start: the splash screen leads to the login screen.
     */
    protected LoginActivity start() throws Exception {
        final SplashScreenActivity splash = Host.open(SplashScreenActivity.class);
        // With no stored login the splash starts the login screen at once, and again when its
        // auto-login fails: the second one is followed, so no later start is left over.
        Host.runUntil(() -> shadowOf(splash).getNextStartedActivity() != null);
        return (LoginActivity) Host.follow(splash);
    }

    /**
     * Logs in with the seeded account, as a user does, and returns the home screen reached.
     */
    protected Activity logIn() throws Exception {
        LoginActivity login = start();
        ((TextView) login.findViewById(R.id.email)).setText(EMAIL);
        ((TextView) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.buttonInloggen).performClick();
        // This returns whatever screen the login leads to; callers check which one it is.
        return Host.follow(login);
    }

    /**
     * Makes a camera app known to the package manager, as a device with a camera has.
     */
    protected static void addCameraApp(Activity activity) {
        // Robolectric's package manager starts out knowing no apps, so resolving
        // ACTION_IMAGE_CAPTURE finds nothing until this entry is added.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * Picks a menu item, such as a section of BaseActivity's menu, and opens the screen it starts.
     */
    protected Activity openFromMenu(Activity from, int itemId) throws Exception {
        // clickMenuItem goes through the screen's own onOptionsItemSelected, the same as a real
        // tap.
        shadowOf(from).clickMenuItem(itemId);
        return Host.follow(from);
    }
}
