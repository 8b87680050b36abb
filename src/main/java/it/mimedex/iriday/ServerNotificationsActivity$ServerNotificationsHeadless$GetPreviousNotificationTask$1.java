/*
 * Subclasses Gson's TypeToken to capture ArrayList<PrevNotifInput> at runtime, since type erasure
 * would otherwise drop the element type.
 */
package it.mimedex.iriday;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class ServerNotificationsActivity$ServerNotificationsHeadless$GetPreviousNotificationTask$1 extends TypeToken<ArrayList<ServerNotificationsListModels$PrevNotifInput>> {
    public ServerNotificationsActivity$ServerNotificationsHeadless$GetPreviousNotificationTask$1() {
    }
}
