/*
 * Robolectric tests for app start-up: the launcher activity stores the screen size and opens
 * SplashActivity, and the splash handles permissions, unpacks the built-in filters and moves on to
 * the camera screen. A final test covers the OneSignal notification-open handler's logging. setUp
 * resets the engine shadow and clears the static filter list, so each splash run builds the list
 * afresh. Permissions are granted or denied on the application shadow before a splash is built,
 * and that choice decides whether the splash proceeds at once or first requests them.
 */
package com.cyvotor.portra;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.garnobex.portaraiteffect.AppSettings;
import com.garnobex.portaraiteffect.Wait;
import com.cyvotor.portra.core.PreferenceManager;
import com.cyvotor.portra.model.ContentBase;
import com.onesignal.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stub.engine.*;

@RunWith(RobolectricTestRunner.class)
public class PortraStartTest {
    /**
     * The permissions in the order the splash requests them; grant-result arrays passed back are
     * matched to them by index.
     */
    private static final String[] PERMS = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, WAKE_LOCK, ACCESS_NETWORK_STATE};
    private Application app;

    @Before
    public void setUp() {
        ShadowKuruEngine.reset();
        SplashActivity.filterList.clear();
        app = RuntimeEnvironment.getApplication();
    }

    // Garnobex MainActivity stores the display size and opens the portra splash.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void mainStoresScreenSizeAndOpensPortraSplash() {
        AppSettings s = AppSettings.getInstance();
        // Zeroed first, so the assertions below prove that MainActivity wrote the values.
        s.screenWidth = s.screenHeight = 0;
        com.garnobex.portaraiteffect.MainActivity m =
                Robolectric.buildActivity(com.garnobex.portaraiteffect.MainActivity.class).setup().get();
        // 360 x 640 dp at xhdpi, density 2, gives 720 x 1280 px.
        assertEquals(720, s.screenWidth);
        assertEquals(1280, s.screenHeight);
        assertEquals(SplashActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }

    private void startsCamera(SplashActivity a) {
        // The splash finishes only after its background work, so the test waits for it before
        // reading the started intent.
        Wait.until(a::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        List<String> names = SplashActivity.filterList.stream().map(ContentBase::getName).sorted().collect(Collectors.toList());
        // Sorted before comparing, so the order in which the folders are listed does not matter.
        assertEquals(Arrays.asList("FUCHSIA", "INDIGO", "LEAU"), names);
        for (ContentBase c : SplashActivity.filterList) assertTrue(new File(c.getThumbnailPath()).isFile());
    }

    // Portra splash with permissions: engine init, filter list from the built-in folders, camera; again after a later grant.
    @Test
    public void splashListsBuiltInFiltersAndOpensCamera() {
        shadowOf(app).grantPermissions(PERMS);
        startsCamera(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The engine is given the app's "contents" directory as its asset path, with a trailing
        // slash.
        assertEquals(app.getDir("contents", 0).getAbsolutePath() + "/", ShadowKuruEngine.assetPath());
        shadowOf(app).denyPermissions(PERMS);
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        // A new int[5] holds all zeros, which is PERMISSION_GRANTED for every permission, so the
        // splash continues as if they had been granted up front.
        a.onRequestPermissionsResult(0, PERMS, new int[5]);
        startsCamera(a);
    }

    // A built-in unpack that fails (a file where the effects folder goes) is reported and the splash closes.
    @Test
    public void failedUnpackIsReportedAndSplashCloses() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        // A plain file named "filter" in the contents directory takes the place where the unpack
        // needs a folder.
        assertTrue(new File(app.getDir("contents", 0), "filter").createNewFile());
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Wait.until(a::isFinishing);
        assertEquals("Could not unpack the built-in effects.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // The built-in flag stays false after the failure.
        assertFalse(PreferenceManager.isBuiltInContents(app));
    }

    // A denied permission is named in a toast and the splash closes.
    @Test
    public void deniedPermissionIsNamedAndSplashCloses() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Zero grants and -1 denies, so CAMERA and WAKE_LOCK are refused here; the toast is
        // checked only for the quoted CAMERA name.
        a.onRequestPermissionsResult(0, PERMS, new int[]{0, 0, -1, -1, 0});
        assertTrue(ShadowToast.getTextOfLatestToast().contains("'" + CAMERA + "'"));
        assertTrue(a.isFinishing());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
    }

    /**
     * Builds a minimal open result carrying the given extra data, action type and button id "b1",
     * hands it to OneSignal.handleNotificationOpen, and returns every message logged so far under
     * the "OneSignalExample" tag.
     */
    private static List<String> open(JSONObject data, OSNotificationAction.ActionType type) {
        OSNotificationOpenResult r = new OSNotificationOpenResult();
        r.notification = new OSNotification();
        r.notification.payload = new OSNotificationPayload();
        r.notification.payload.additionalData = data;
        r.action = new OSNotificationAction();
        r.action.type = type;
        r.action.actionID = "b1";
        OneSignal.handleNotificationOpen(r);
        return ShadowLog.getLogsForTag("OneSignalExample").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    // Push init and the notification-opened handler (custom key, pressed button; nothing for a plain open without data).
    @Test
    public void openedNotificationIsLogged() throws Exception {
        List<String> logged = Arrays.asList("customkey set with value: v1", "Button pressed with id: b1");
        assertEquals(logged, open(new JSONObject().put("customkey", "v1"), OSNotificationAction.ActionType.ActionTaken));
        // ShadowLog keeps earlier entries within a test, so getting the same two lines again shows
        // that a plain open, with or without unrelated data, adds no log lines.
        assertEquals(logged, open(null, OSNotificationAction.ActionType.Opened));
        assertEquals(logged, open(new JSONObject().put("other", "x"), OSNotificationAction.ActionType.Opened));
    }
}
