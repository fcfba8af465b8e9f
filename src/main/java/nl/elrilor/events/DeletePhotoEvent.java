/*
 * Carries the Photo to be deleted; the event itself deletes nothing.
 */
package nl.elrilor.events;

import nl.elrilor.domain.Photo;

public class DeletePhotoEvent {

    private Photo photo;

    public DeletePhotoEvent(Photo photo) {
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }
}
