/*
 * Chooses a handler for a remote notification message. It returns an EventBusNotificationHandler
 * when the JSON carries a numeric eventType and null otherwise.
 */
package nl.elrilor.notification;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandlerFactory {

    private static final int EVENT_TYPE_NEW_JOB_PROPOSAL = 1;
    private static final int EVENT_TYPE_CHECKIN = 2;
    private static final int EVENT_TYPE_CHECKIN_RESERVE = 3;
    private static final int EVENT_TYPE_ACCEPTED_BY_CP2 = 4;
    private static final int EVENT_TYPE_REJECTED_BY_CP2 = 5;
    private static final int EVENT_TYPE_CHECKIN_ON_LOCATION = 6;

    public static NotificationHandler getNotificationHandler(String remoteNotificationMessage) {
        NotificationHandler notificationHandler = null;
        try {
            JSONObject jsonObject = new JSONObject(remoteNotificationMessage);
            // The eventType value is only checked, not used to choose. Malformed JSON or a missing
            // field yields null, so callers must handle a null handler.
            if (jsonObject.has("eventType")) {
                // Fails with a JSONException when eventType is not a number
                jsonObject.getInt("eventType");
                notificationHandler = new EventBusNotificationHandler();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notificationHandler;

    }
}
