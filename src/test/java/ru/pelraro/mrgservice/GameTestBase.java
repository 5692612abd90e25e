package ru.pelraro.mrgservice;

import com.my.mcsocial.NativeCalls;

import java.lang.reflect.Field;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each test begins with MRGS not initialised, as after the game's process starts, and destroys
 * the game it launched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Mrgs.class, NativeCalls.Utils.class})
public abstract class GameTestBase {
    protected ActivityController<AppActivity> game;

    @Before
    public void resetMrgs() throws Exception {
        NativeCalls.CALLS.clear();
        MRGService.SENT.clear();
        MRGService.SERVER_DATA.clear();
        Field initialized = MRGServiceCpp.class.getDeclaredField("mIsInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field buffer = MRGServiceCpp.class.getDeclaredField("mLifecycleBuffer");
        buffer.setAccessible(true);
        ((MRGSLifecycleBuffer) buffer.get(null)).enableBuffer(true);
    }

    @After
    public void destroyGame() {
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    /** Android launches the game, then the engine initialises MRGS and takes its server data. */
    protected AppActivity start() {
        game = Robolectric.buildActivity(AppActivity.class).setup();
        MRGServiceCpp.serviceInit();
        ShadowLooper.idleMainLooper();
        NativeCalls.CALLS.clear();
        return game.get();
    }
}
