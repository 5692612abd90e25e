/*
 * Runs the game end to end in a Robolectric test and plays the engine's part. It reads the game
 * center and social settings assets and starts GameCenterServer and SocialServer on the ports in
 * their URLs. Only then does it launch AppActivity, so the bridge calls that follow have servers
 * to reach. It calls the MRGS, social, game center and utility bridges in turn. After each call
 * that answers through the engine, print writes the next recorded callback of that name taken from
 * NativeCalls.
 */
import com.my.heroesofutopia.UtilsCpp;
import com.my.mcgc.GameCenterTestBase;
import com.my.mcgc.MCGameCenterCpp;
import com.my.mcsocial.MCSocial;
import com.my.mcsocial.MCSocialCpp;
import com.my.mcsocial.NativeCalls;

import android.os.SystemClock;

import java.net.URI;
import java.time.Instant;
import java.util.Arrays;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.pelraro.mrgservice.MRGServiceCpp;
import standin.GameCenterServer;
import standin.SocialServer;

/**
 * Starts the game and plays the engine's part: it starts the stand-in servers, launches
 * AppActivity under Robolectric, initialises MRGS, makes a few bridge calls and prints the native
 * callbacks they bring.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NativeCalls.Mrgs.class, NativeCalls.SocialCpp.class, NativeCalls.Utils.class})
public class GameExample {
    /** The port of a server address in the settings. */
    private static String port(String url) {
        return String.valueOf(URI.create(url).getPort());
    }

    private static void print(String callback) throws InterruptedException {
        // NativeCalls.next hands back the arguments of the next callback with this name, and
        // Arrays.toString renders them as "[a, b]".
        System.out.println("engine <- " + Arrays.toString(NativeCalls.next(callback)));
    }

    @Test
    public void play() throws Exception {
        // Sets SystemClock to real wall time, so code that reads time through it sees the current
        // moment and not the test clock's start.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        JSONObject gameCenter = new JSONObject(GameCenterTestBase.read("src/main/assets/mcgc.json"));
        JSONObject social = new JSONObject(GameCenterTestBase.read("src/main/assets/mcsocial.json"));
        // The ports come from the same assets the app reads, for example the "server" of mcgc.json
        // that MCGCRequest posts to, so the app's requests land on these servers.
        GameCenterServer.main(new String[] {port(gameCenter.getString("server"))});
        SocialServer.main(new String[] {port(social.getJSONObject("mailru").getString("url"))});

        // setup drives the activity through create, start, resume and visible before any bridge
        // call.
        Robolectric.buildActivity(AppActivity.class).setup();
        MRGServiceCpp.serviceInit();
        print("serverData");
        MRGServiceCpp.registerNewUser("player-1");
        MRGServiceCpp.authUser("player-1");
        System.out.println("MRGS user authorised: " + MRGServiceCpp.isAuthorized());
        MRGServiceCpp.buyItem("gems");
        print("purchaseFail");
        MCSocialCpp.login(MCSocial.MAILRU);
        print("login");
        MCGameCenterCpp.sessionOpen();
        // Waits until the session reports valid before its player is read on the next line.
        GameCenterTestBase.await(MCGameCenterCpp::sessionIsValid);
        System.out.println("game center player: " + MCGameCenterCpp.sessionPlayer().playerId());
        UtilsCpp.reloadGame();
        print("reloadGame");
    }
}
