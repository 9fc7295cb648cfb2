/** Stand-in for the OneSignal push SDK's notification payload: the sender's additional data. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}
