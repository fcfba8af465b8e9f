/*
 * Subclasses give the feed URL and cache time and render with showData. loadInitialData shows the
 * stored CacheItem, or else the default fill for the URL, and then calls refresh. The response
 * reaches onRequestSuccess, which stores it when showData accepts it and deletes the stored copy
 * when not; success and failure both post OnRefreshFinishedEvent, pairing the OnRefreshStartEvent
 * that refresh posts.
 */
package nl.elrilor.activities;

import android.widget.Toast;

import com.google.inject.Inject;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import nl.elrilor.events.OnRefreshFinishedEvent;
import nl.elrilor.events.OnRefreshStartEvent;
import nl.elrilor.events.RefreshButtonPressedEvent;
import nl.elrilor.repository.CacheItem;
import nl.elrilor.repository.CacheItemRepository;
import nl.elrilor.repository.DefaultCacheFill;
import nl.plamo.PlamoFeedSpiceRequest;

/**
 * Base for screens that show one feed, as BaseSpiceFragment does for fragments: local content
 * first, then a network refresh, again on the refresh button.
 */
public abstract class BaseSpiceActivity extends BaseActivity implements RequestListener<String> {

	@Inject
	private CacheItemRepository cacheItemRepository;

	protected abstract String getFeedUrl();

	protected abstract long getCacheDuration();

	/**
	 * Returns whether the data could be shown; false makes onRequestSuccess delete the stored
	 * copy.
	 */
	protected abstract boolean showData(String data);

	protected void loadInitialData() {
		CacheItem cacheItem = cacheItemRepository.find(getFeedUrl());
		if (cacheItem != null) {
			showData(new String(cacheItem.getContent()));
		} else {
			String defaultFill = DefaultCacheFill.getDefaultCacheFill(this, getFeedUrl());
			if (defaultFill != null) {
				showData(defaultFill);
			}
		}
		refresh(false);
	}

	public void onEvent(RefreshButtonPressedEvent refreshButtonPressedEvent) {
		refresh(true);
	}

	public void refresh(boolean force) {
		EventBus.getDefault().post(new OnRefreshStartEvent(getClass().getSimpleName()));
		// Slashes become underscores for RoboSpice's cache key, so a/b gives a_b; the repository
		// itself is keyed by the plain URL.
		final String cacheKey = getFeedUrl().replaceAll("/", "_");

		// A forced refresh uses ALWAYS_EXPIRED, so RoboSpice skips its cache and goes to the
		// network; otherwise a cached result younger than getCacheDuration may be returned.
		spiceManager.execute(new PlamoFeedSpiceRequest(getFeedUrl()), cacheKey, force ? DurationInMillis.ALWAYS_EXPIRED : getCacheDuration(), this);
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		EventBus.getDefault().post(new OnRefreshFinishedEvent());
		Toast.makeText(this, "Error loading data.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onRequestSuccess(String data) {
		if (data != null) {
			if (showData(data)) {
				cacheItemRepository.insertOrUpdate(new CacheItem(getFeedUrl(), data));
			} else {
				cacheItemRepository.delete(getFeedUrl());
			}
		}
		EventBus.getDefault().post(new OnRefreshFinishedEvent());
	}
}
