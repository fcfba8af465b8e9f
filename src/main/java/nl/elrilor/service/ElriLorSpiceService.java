package nl.elrilor.service;

import android.app.Application;

import com.octo.android.robospice.GoogleHttpClientSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.string.InFileStringObjectPersister;

/**
 * The app's RoboSpice service: requests over the Google HTTP client, String results cached in
 * files.
 */
public class ElriLorSpiceService extends GoogleHttpClientSpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new CacheManager();
        // Only a String persister is registered, so this cache manager has no persister for other
        // result types.
        cacheManager.addPersister(new InFileStringObjectPersister(application));
        return cacheManager;
    }
}
