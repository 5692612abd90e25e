/*
 * Drives UtilsCpp's static utilities in a game started by GameTestBase, checking the build and
 * store values, recursive directory copying, external URL handling, network and SIM queries, and
 * the calls that reload or close the game. Robolectric shadows supply the package manager,
 * connectivity and telephony state, so each check first sets the shadow state that the utility
 * then reads.
 */
package com.my.heroesofutopia;

import static com.my.mcsocial.NativeCalls.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.FlavorConfig;
import org.junit.Test;

import ru.pelraro.mrgservice.GameTestBase;

/** Calls UtilsCpp as the engine does, in the started game. */
public class UtilsCppTest extends GameTestBase {
    @Test
    public void theEnginesUtilities() throws Exception {
        // The later checks show that the utilities start intents on this activity and finish it.
        AppActivity activity = start();
        assertEquals("7595", UtilsCpp.buildVersion());
        assertEquals(FlavorConfig.FB_APP_ID, UtilsCpp.facebookAppId());
        // Matches FlavorConfig.getStoreID, which returns 1 for this build's google store.
        assertEquals(1, UtilsCpp.getStoreID());
        assertTrue(UtilsCpp.isGooglePlayGamesEnabled());
        assertFalse(UtilsCpp.isUnpaidBuild());

        // A nested slot1 directory with one file shows that copyDir copies subdirectories as well
        // as files.
        File source = new File(activity.getFilesDir(), "saves");
        assertTrue(new File(source, "slot1").mkdirs());
        Files.write(new File(source, "slot1/game.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        File copy = new File(activity.getCacheDir(), "saves");
        assertTrue(UtilsCpp.copyDir(source.getPath(), copy.getPath()));
        assertEquals("{}", new String(Files.readAllBytes(new File(copy, "slot1/game.json").toPath()), StandardCharsets.UTF_8));
        // A source directory that does not exist makes copyDir return false rather than throw.
        assertFalse(UtilsCpp.copyDir(new File(source, "missing").getPath(), copy.getPath()));

        String url = "https://support.example/faq";
        // Both an empty URL and a URL that no activity resolves count as unopenable. The URL
        // becomes openable only after the shadow package manager maps a VIEW intent for it to a
        // browser.
        assertFalse(UtilsCpp.canOpenExternalURL(""));
        assertFalse(UtilsCpp.canOpenExternalURL(url));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        assertTrue(UtilsCpp.canOpenExternalURL(url));
        UtilsCpp.openExternalURL(url);
        // openExternalURL starts an activity whose intent data is the parsed URL.
        assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());

        // The default shadow reports an active network. Clearing the active network info makes the
        // check false.
        assertTrue(UtilsCpp.networkIsReachable());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(UtilsCpp.networkIsReachable());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("25001");
        assertEquals("25001", UtilsCpp.getSimOperator());

        // reloadGame goes out through native code, and its recorded call is read with
        // NativeCalls.next.
        UtilsCpp.reloadGame();
        next("reloadGame");
        UtilsCpp.closeApplication();
        assertTrue(activity.isFinishing());
    }
}
