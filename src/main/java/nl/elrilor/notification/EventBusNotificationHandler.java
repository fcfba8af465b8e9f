/*
 * Turns the JSON text of a remote notification into a NotificationReceivedEvent on the default
 * EventBus and fills in defaults for missing fields.
 */
package nl.elrilor.notification;

import de.greenrobot.event.EventBus;

import java.util.Map;

import nl.elrilor.events.NotificationReceivedEvent;
import nl.elrilor.utils.JsonUtils;
import nl.elrilor.utils.StringUtils;

public class EventBusNotificationHandler implements NotificationHandler{
    
    public void handle(String remoteNotificationMessage) {

        Map<String, String> notificationMap = JsonUtils.getJSonObjectAsMap(remoteNotificationMessage);
        String title = notificationMap.get("title");
        if(StringUtils.isEmpty(title)){
            // An empty or absent title becomes "Bericht".
            title = "Bericht";
        }
        String body = notificationMap.get("body");
        if(StringUtils.isEmpty(body)){
            // Falls back to "alert" when "body" is empty; the result can still be null.
            body = notificationMap.get("alert");
        }
        EventBus.getDefault().post(new NotificationReceivedEvent(title, body));
    }
}
