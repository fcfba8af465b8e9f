/*
 * Application subclass that sets up process-wide services and state for the activities. In
 * onCreate it initialises PlamoApplication with a key from the string resources and creates the
 * CacheItemRepository. It holds the current UserSession, which stays null until setUserSession is
 * called; the registration screen does this after a successful sign-up. getTracker creates one
 * analytics Tracker per TrackerName on first request and returns that same instance afterwards.
 */
package nl.elrilor;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import nl.elrilor.repository.CacheItemRepository;
import nl.plamo.PlamoApplication;

public class MainApplication extends Application {

    public UserSession getUserSession() {
        return userSession;
    }

    private UserSession userSession;

    private CacheItemRepository cacheItemRepository;

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
    }

    /**
     * Cache of trackers, filled only by getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        // initialize Plamo
        PlamoApplication.init(getApplicationContext(), getString(R.string.plamo_application_key));

        // initialize (on) disk cachemanager
        cacheItemRepository = new CacheItemRepository(this);

        super.onCreate();
    }

    /**
     * Synchronized so that two first calls for the same name cannot both create a tracker.
     * APP_TRACKER is configured from the app_tracker XML resource, and GLOBAL_TRACKER from a
     * property-id string.
     */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;

            if (trackerId==TrackerName.APP_TRACKER)
                t = analytics.newTracker(R.xml.app_tracker);
            else
                t = analytics.newTracker("UA-XXXXXXXX-X");

            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }

    public CacheItemRepository getCacheItemRepository() {
        return cacheItemRepository;
    }

}
