/*
 * Carries a support-library Fragment for a handler to navigate to; the event holds only the
 * reference.
 */
package nl.elrilor.events;

import android.support.v4.app.Fragment;

public class NavigateToFragmentEvent {

    private Fragment fragment;

    public NavigateToFragmentEvent(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
