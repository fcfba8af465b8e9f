package nl.elrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import nl.elrilor.service.ElriLorSpiceService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Android does for the app, under Robolectric: binds RoboSpice's service,
 * runs the main looper while the app's requests are under way, and opens the screens the app
 * starts.
 */
public class Host {

    /**
     * Upper bound for one runUntil call: 10000 ms of main-looper passes before it gives up.
     */
    private static final long TIMEOUT_MILLIS = 10000;

    /**
     * Keyed by instance identity, so two screens never collide even if an Activity class overrides
     * equals or hashCode. Holds only the screens opened through open and not yet left or closed.
     */
    private static final Map<Activity, ActivityController<?>> screens = new IdentityHashMap<Activity, ActivityController<?>>();

    /**
     * Robolectric binds a service only when told which binder answers for it.
     */
    public static void bindSpiceService() {
        Application application = RuntimeEnvironment.getApplication();
        ElriLorSpiceService service = Robolectric.setupService(ElriLorSpiceService.class);
        ShadowApplication shadowApplication = shadowOf(application);
        // bindService then hands the binder to the connection at once instead of posting it, so
        // SpiceManager.start gets its service without waiting for a looper pass.
        shadowApplication.setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowApplication.setComponentNameAndServiceForBindService(
                new ComponentName(application, ElriLorSpiceService.class),
                service.onBind(new Intent(application, ElriLorSpiceService.class)));
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, as a launched screen would
        // be.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Moves a screen to the background, as another one comes to the front.
     */
    public static void leave(Activity screen) {
        // The screen must have come from open and not been left already; otherwise remove returns
        // null and this throws a NullPointerException.
        screens.remove(screen).pause().stop();
    }

    /**
     * Closes every screen that is still open.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : screens.values()) {
            // Screens already passed to leave are no longer in the map, so they are not paused or
            // stopped a second time.
            controller.pause().stop().destroy();
        }
        screens.clear();
    }

    /**
     * Runs the main looper until the condition holds; false when it still fails at the timeout.
     */
    public static boolean runUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            // Runs everything queued on the main thread, where RoboSpice and EventBus deliver
            // results, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The condition is always tried at least once, and once more after the deadline has
            // passed, before false is returned.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Gives the request threads time to run between passes.
            Thread.sleep(10);
        }
    }

    /**
     * Waits for the next screen that the given one starts and opens it.
     */
    public static Activity follow(final Activity from) throws Exception {
        // A one-element array, because the anonymous Callable may only capture final locals and
        // has to hand the intent back.
        final Intent[] next = new Intent[1];
        runUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The result of runUntil is not read; a null intent is what marks the timeout.
        if (next[0] == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        // The old screen is paused and stopped before the new one is set up, in the order Android
        // uses.
        leave(from);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return open(screen, next[0]);
    }
}
