/*
 * Contract for objects that act on the raw text of a received notification.
 */
package nl.elrilor.notification;

public interface NotificationHandler {
    void handle(String notificationMessage);
}
