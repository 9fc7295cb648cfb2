/** Stand-in for the OneSignal push SDK's notification: holds its payload. */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
