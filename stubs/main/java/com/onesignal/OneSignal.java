/** Stand-in for the OneSignal push SDK's entry point: no push service is rebuilt; init keeps the opened-notification handler and handleNotificationOpen hands an opened notification to it. */
package com.onesignal;

import android.content.Context;

public class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Delivers an opened notification to the handler kept by init; does nothing if there is none. */
    public static void handleNotificationOpen(OSNotificationOpenResult result) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler != null) {
            handler.notificationOpened(result);
        }
    }

    public static class Builder {
        private NotificationOpenedHandler handler;
        private boolean flag;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** A setting the app passes as true; kept as a plain flag. */
        public Builder a(boolean flag) {
            this.flag = flag;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
