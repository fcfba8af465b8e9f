/*
 * Lets a component obtain the SpiceManager it uses to run RoboSpice requests.
 */
package nl.elrilor;

import com.octo.android.robospice.SpiceManager;

/**
 * Provides a SpiceManager.
 */
public interface SpiceManagerManager {
    public SpiceManager getSpiceManager();
}
