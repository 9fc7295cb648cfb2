/** Stand-in for the OneSignal push SDK's notification action: a plain open or a pressed button and its id. */
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    public String actionID;
}
