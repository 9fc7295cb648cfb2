/*
 * Starts the OneSignal push SDK when the application process is created, registering a handler for
 * opened notifications. Any exception from setup is caught and printed, so app start continues
 * without push.
 */
package com.cyvotor.portra;

import android.app.Application;
import android.util.Log;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        try{
            OneSignal.startInit(this)
                    .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                    .a(true)
                    .init();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only logs: the optional "customkey" value from the payload's extra data and, for an
     * action-button tap, that button's id.
     */
    private class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        // This fires when a notification is opened.
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OSNotificationAction.ActionType actionType = result.action.type;
            JSONObject data = result.notification.payload.additionalData;

            String customKey;

            if (data != null) {
                // The null fallback gives null when the key is absent, so nothing is logged then.
                customKey = data.optString("customkey", null);
                if (customKey != null)
                    Log.i("OneSignalExample", "customkey set with value: " + customKey);
            }

            if (actionType == OSNotificationAction.ActionType.ActionTaken) {
                Log.i("OneSignalExample", "Button pressed with id: " + result.action.actionID);
            }
        }
    }
}
