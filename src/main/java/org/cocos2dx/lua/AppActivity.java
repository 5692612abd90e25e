package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.my.heroesofutopia.GameThreadHelper;
import com.my.mcgc.MCGC;
import com.my.mcsocial.MCSocialCpp;

import ru.pelraro.mrgservice.MRGServiceCpp;

/**
 * The game's activity, which Android starts. The engine's view is not part of this build, so it
 * shows nothing of its own; it hands its lifecycle to the SDKs.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameThreadHelper.getInstance().register(this);
        MCSocialCpp.init(this);
        MCSocialCpp.onCreate(this);
        MCGC.initWithWritePermissions(FlavorConfig.MCGC_GAME_ID, FlavorConfig.MCGC_GAME_SECRET, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MRGServiceCpp.onStart(this);
        MCSocialCpp.onStart(this);
    }

    @Override
    protected void onStop() {
        MRGServiceCpp.onStop(this);
        MCSocialCpp.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GameThreadHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Crashes the engine on purpose, so crash reports can be tried.
     */
    public static native void nativeCrash();
}
