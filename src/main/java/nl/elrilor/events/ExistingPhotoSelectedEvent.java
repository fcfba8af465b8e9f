/*
 * Wraps the Uri of an existing photo that was selected.
 */
package nl.elrilor.events;

import android.net.Uri;

public class ExistingPhotoSelectedEvent {

    private Uri uri;

    public ExistingPhotoSelectedEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
