package com.my.mcgc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.GameCenterServer;

/**
 * Starts the stand-in game center server on the configured address with the bundled achievements
 * and initializes MCGC in write mode for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCenterTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    protected GameCenterServer server;

    @Before
    public void setUpGameCenter() throws Exception {
        // Robolectric's clock starts near 1970; the SDK's timestamps want the real date.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        resetDatabase();
        MCGCSession.currentSession().close();
        server = startServer(bundledAchievements());
        MCGC.initWithWritePermissions(7, "secret", context);
    }

    @After
    public void tearDownGameCenter() throws Exception {
        drain();
        server.stop();
    }

    /** Drops the database connection that a former test's application made. */
    static void resetDatabase() throws Exception {
        Field database = MCGCDatabase.class.getDeclaredField("mInstance");
        database.setAccessible(true);
        database.set(null, null);
    }

    public static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    static JSONArray bundledAchievements() throws Exception {
        return new JSONArray(read("src/main/assets/achievements.mcgc"));
    }

    static GameCenterServer startServer(JSONArray achievements) throws Exception {
        int port = URI.create(new JSONObject(read("src/main/assets/mcgc.json")).getString("server")).getPort();
        JSONObject seed = new JSONObject(read("stubs/standin/gamecenter-seed.json"));
        return new GameCenterServer(port, seed.put("achievements", achievements));
    }

    /** Runs the main looper until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; ++i) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Waits until the background work queued so far, and the work it queues, is done. */
    static void drain() throws InterruptedException {
        for (int i = 0; i < 2; ++i) {
            CountDownLatch latch = new CountDownLatch(1);
            MCGCThreadUtil.invokeInBackground(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Signs this device in and waits until the session has synchronized. */
    static MCGCSession startSession() throws InterruptedException {
        MCGCSession.start();
        await(MCGCSession.currentSession()::isValid);
        drain();
        return MCGCSession.currentSession();
    }
}
