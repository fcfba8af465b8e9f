/*
 * Shows a feed's content in a fragment. It first renders a copy held in the cache repository, or a
 * default fill, and then refreshes the feed over the network through the host activity's RoboSpice
 * manager. Results come back through onRequestSuccess and onRequestFailure. A successful result is
 * kept in the repository only when the subclass's showData accepts it; otherwise the stored copy
 * is deleted. Each refresh posts a start event and, on success or failure, a finish event on the
 * EventBus. Subclasses supply the feed URL, the cache duration and the rendering.
 */
package nl.elrilor.fragments;

import android.widget.Toast;

import com.google.inject.Inject;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.elrilor.SpiceManagerManager;
import nl.elrilor.events.OnRefreshFinishedEvent;
import nl.elrilor.events.OnRefreshStartEvent;
import nl.elrilor.events.RefreshButtonPressedEvent;
import nl.elrilor.repository.CacheItem;
import nl.elrilor.repository.CacheItemRepository;
import nl.elrilor.repository.DefaultCacheFill;
import nl.plamo.PlamoFeedSpiceRequest;

public abstract class BaseSpiceFragment extends BaseFragment implements
		RequestListener<String>, SpiceManagerManager {
	// =========================================================
	// Private fields
	// =========================================================

	@Inject
	private CacheItemRepository cacheItemRepository;

	// =========================================================
	// Protects
	// =========================================================

	protected abstract String getFeedUrl();

	/**
	 * Maximum age in milliseconds that RoboSpice accepts for its own cached copy on a non-forced
	 * refresh.
	 */
	protected abstract long getCacheDuration();

	/**
	 * Returns whether the data could be shown. onRequestSuccess uses the result to keep or delete
	 * the repository copy, while loadInitialData ignores it.
	 */
	protected abstract boolean showData(String data);

	// =========================================================
	// Protected methods
	// =========================================================

	protected void loadInitialData() {
		// The repository is keyed by the full feed URL, the same key that insertOrUpdate and
		// delete use in onRequestSuccess; RoboSpice uses its own slash-free key.
		CacheItem cacheItem = cacheItemRepository.find(getFeedUrl());
		if (cacheItem != null) {
			showData(new String(cacheItem.getContent()));
		} else {
			String defaultFill = DefaultCacheFill.getDefaultCacheFill(
					getActivity(), getFeedUrl());
			if (defaultFill != null) {
				showData(defaultFill);
			}
		}
		// Runs even when cached data was just shown, and is not forced, so RoboSpice may answer
		// from its cache if that copy is younger than getCacheDuration.
		refresh(false);
	}

	// =========================================================
	// Implements amanager manager.
	// =========================================================
	@Override
	public SpiceManager getSpiceManager() {
		// Stays null when the host activity doesn't implement SpiceManagerManager; refresh calls
		// execute on the result without a check, so the host must implement it.
		SpiceManager spiceManager = null;
		if (getActivity() instanceof SpiceManagerManager) {
			SpiceManagerManager spiceManagerManager = (SpiceManagerManager) getActivity();
			spiceManager = spiceManagerManager.getSpiceManager();
		}
		return spiceManager;
	}

	// =========================================================
	// Implement the refresh common logic for Spice.
	// =========================================================
	@Override
	public void onEvent(RefreshButtonPressedEvent refreshButtonPressedEvent) {
		refresh(true);
	}

	public void refresh(boolean force) {
		EventBus.getDefault().post(
				new OnRefreshStartEvent(getClass().getSimpleName()));
		final String cacheKey = getFeedUrl().replaceAll("/", "_");

		// A forced refresh skips the cached copy and fetches the feed again.
		getSpiceManager().execute(new PlamoFeedSpiceRequest(getFeedUrl()),
				cacheKey, force ? DurationInMillis.ALWAYS_EXPIRED : getCacheDuration(), this);
	}

	// =========================================================
	// RoboSPice eventhandling
	// =========================================================
	@Override
	public void onRequestFailure(SpiceException spiceException) {
		// Both outcome callbacks post the finish event, so each start event from refresh is
		// followed by one finish event.
		EventBus.getDefault().post(new OnRefreshFinishedEvent());
		Toast.makeText(getActivity(), "Error loading data.",
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRequestSuccess(String data) {
		// Ignore if data retrieval went wrong.
		if (data != null) {
			// Only data that showData accepts is written to the repository, under the feed URL.
			if (showData(data)) {
				CacheItem cacheItem = new CacheItem(getFeedUrl(), data);
				cacheItemRepository.insertOrUpdate(cacheItem);
			} else {
				// Clear cache in case data can't be shown.
				cacheItemRepository.delete(getFeedUrl());
			}
		}
		// Posted also when data is null, so the refresh still counts as finished.
		EventBus.getDefault().post(new OnRefreshFinishedEvent());
	}
}
