/*
 * Stores what Firebase Cloud Messaging delivers. A new device token goes to SharedPrefManager,
 * where registration and logout read it. Each data message becomes one row through
 * DatabaseHandler, and the message list reads those rows.
 */
package ots.ots_jalpakhi;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ots.ots_jalpakhi.helpers.DatabaseHandler;
import ots.ots_jalpakhi.helpers.Message;
import ots.ots_jalpakhi.helpers.SharedPrefManager;

/**
 * Receives the device token and the pushed messages from Firebase Cloud Messaging.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
    }

    /**
     * The data payload's keys are the message table's column names. An absent key is stored as
     * "", since the message list reads img as non-null.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // The arguments go in the order title, body, picture, link, link name, date-time, the same
        // order the tests use to build a Message.
        Message message = new Message(value(data, "mtitle"), value(data, "mbody"), value(data, "mimg"),
                value(data, "murl"), value(data, "murlname"), value(data, "datetime"));
        new DatabaseHandler(getApplicationContext()).addMessage(message);
    }

    /**
     * Turns a missing key into "", so no stored column is ever null.
     */
    private static String value(Map<String, String> data, String key) {
        String value = data.get(key);
        return value == null ? "" : value;
    }
}
