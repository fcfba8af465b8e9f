package nl.elrilor.fragments;

import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;

import nl.elrilor.MainApplication;
import nl.elrilor.UserSession;
import nl.elrilor.events.RefreshButtonPressedEvent;

import roboguice.fragment.RoboFragment;

/**
 * Base of the fragments: the user session and tracker of the application, and the EventBus while
 * the fragment is resumed.
 */
public abstract class BaseFragment extends RoboFragment {

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so a paused fragment gets no events and the default bus
		// keeps no reference to it.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		// Unregistered before super.onPause; each registration in onResume is matched here.
		EventBus.getDefault().unregister(this);
		super.onPause();
	}

	private MainApplication getMainApplication() {
		// Only valid while attached: getActivity() is null before attach and after detach.
		return (MainApplication) getActivity().getApplication();
	}

	public UserSession getUserSession() {
		return getMainApplication().getUserSession();
	}

	public Tracker getTracker() {
		return getMainApplication().getTracker(MainApplication.TrackerName.APP_TRACKER);
	}

	/**
	 * Nothing to refresh here; feed fragments override it.
	 */
	public void onEvent(RefreshButtonPressedEvent refreshButtonPressedEvent) {
	}
}
