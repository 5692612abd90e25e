/*
 * Drives the MRGS bridge's static entry points in the order the engine would, then checks two
 * outputs: MRGService.SENT, the calls passed on to the SDK stubs, and the native callbacks taken
 * with next or read straight from CALLS. Each test except the first starts the game through
 * GameTestBase.start, which clears CALLS, so only callbacks from the test's own steps appear. The
 * stubs answer on the main looper, so tests idle it, often for a set duration, before reading a
 * callback. Timed answers such as local pushes and ticket checks are checked on both sides of
 * their due moment.
 */
package ru.pelraro.mrgservice;

import static com.my.mcsocial.NativeCalls.CALLS;
import static com.my.mcsocial.NativeCalls.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.my.heroesofutopia.GameThreadHelper;
import com.my.mcgc.MCGC;
import com.my.mcsocial.MCSLifecycle;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.FlavorConfig;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

/** Calls the MRGS bridge as the engine does and reads the native callbacks it makes. */
public class MRGServiceCppTest extends GameTestBase {
    /**
     * Overwrites lua_error.log in the activity's file directory with the text and returns the
     * file, so a test can later check whether initialisation deleted it.
     */
    private static File luaLog(AppActivity activity, String text) throws Exception {
        File log = activity.getFileStreamPath("lua_error.log");
        try (FileWriter writer = new FileWriter(log)) {
            writer.write(text);
        }
        return log;
    }

    @Test
    public void theGameStartsAndMrgsInitialisesOnceWithTheGameActivity() throws Exception {
        // With no game activity yet, this first serviceInit is expected to send nothing at all.
        MRGServiceCpp.serviceInit();
        assertTrue(MRGService.SENT.isEmpty());

        game = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = game.get();
        assertSame(activity, GameThreadHelper.getInstance().gameActivity());
        assertSame(activity, MCSLifecycle.currentActivity());
        assertEquals(FlavorConfig.MCGC_GAME_SECRET, MCGC.gameSecret());
        // The pause and stop come before MRGS is initialised, so they reach it only through the
        // lifecycle buffer that resetMrgs enabled; the check after the second serviceInit expects
        // them replayed.
        game.pause().stop();
        File log = luaLog(activity, "boom\r\nat line 2");
        MRGSList days = new MRGSList();
        days.addAll(Arrays.asList(1, 2));
        // Put before the second serviceInit so that its JSON, {"offer":{"days":[1,2]}}, is what
        // the serverData callback carries.
        MRGService.SERVER_DATA.put("offer", new MRGSMap(Collections.singletonMap("days", days)));
        MRGServiceCpp.serviceInit();
        assertEquals(Arrays.asList("[service, " + FlavorConfig.MRGS_APP_ID + ", " + FlavorConfig.MRGS_SECRET_KEY + "]",
                "[sendHandleException, boom\nat line 2\n, LuaException]"), MRGService.SENT);
        assertFalse(log.exists());
        // The start and the stop were replayed in order.
        assertNull(MRGService.instance().getCurrentActivity());
        // The replayed stop left no current activity, so only this real start makes the activity
        // current again.
        game.start();
        assertSame(activity, MRGService.instance().getCurrentActivity());
        assertEquals("{\"offer\":{\"days\":[1,2]}}", next("serverData")[1]);
        assertEquals("{}", next("promoBanners")[1]);

        // Marks MRGS uninitialised again so the next serviceInit reads the log once more; with an
        // empty log the file is expected to stay in place.
        resetMrgs();
        luaLog(activity, "");
        MRGServiceCpp.serviceInit();
        assertTrue(log.exists());
    }

    /**
     * Looks only in the object's own class, so an inherited field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void billingAnswersUnpaid() throws Exception {
        // The billing stub knows only products added through addProduct, so of "coins" and "gems"
        // only "gems" comes back; 1990000 micros divided by 1,000,000 gives the 1.99 priceValue.
        start();
        // Clears the initialisation entries so SENT holds only the billing calls compared at the
        // end.
        MRGService.SENT.clear();
        MRGSPurchaseItem gems = new MRGSPurchaseItem();
        gems.sku = "gems";
        gems.dictionary = new MRGSMap();
        gems.dictionary.put("price_amount_micros", "1990000");
        gems.dictionary.put("price_currency_code", "EUR");
        MRGSBilling.instance().addProduct(gems);
        MRGServiceCpp.getProductsInfo(new ArrayList<>(Arrays.asList("coins", "gems")));
        List<?> products = (List<?>) next("products")[1];
        assertEquals(1, products.size());
        assertEquals(1.99, (Double) field(products.get(0), "priceValue"), 1e-9);
        assertEquals("EUR", field(products.get(0), "currencyCode"));

        // The stub fails every purchase on the main looper, and the callback carries the sku.
        MRGServiceCpp.buyItem("gems");
        assertEquals("gems", next("purchaseFail")[1]);
        MRGServiceCpp.closePayment("gems", "t1");
        MRGServiceCpp.restoreTransaction();
        assertEquals(Arrays.asList("[closePayment, gems, t1]", "[restoreTransaction]"), MRGService.SENT);
    }

    @Test
    public void usersRegisterAuthoriseAndGo() {
        start();
        // Registering alone must not authorise; only authUser does, and removing the user clears
        // the last authorised id to null.
        MRGServiceCpp.registerNewUser("u1");
        assertFalse(MRGServiceCpp.isAuthorized());
        MRGServiceCpp.authUser("u1");
        assertTrue(MRGServiceCpp.isAuthorized());
        assertEquals("u1", MRGServiceCpp.getLastAuthorizedUserId());
        MRGServiceCpp.removeCurrentUser();
        assertFalse(MRGServiceCpp.isAuthorized());
        assertNull(MRGServiceCpp.getLastAuthorizedUserId());
    }

    @Test
    public void localPushesArriveWhenDue() throws Exception {
        start();
        // The SDKs read Robolectric's clock.
        long now = ShadowSystem.currentTimeMillis() / 1000;
        MRGSPushNotification soon = new MRGSPushNotification(1, "Energy", "Full", now + 60);
        MRGServiceCpp.addLocalPush(soon);
        MRGServiceCpp.addLocalPush(new MRGSPushNotification(2, "Chest", "Open it", now + 120));
        assertSame(soon, MRGServiceCpp.getLocalPush(1));
        assertEquals(2, MRGServiceCpp.getAllLocalPushes().size());
        // Removing push 2 cancels its posted delivery through the push used as the handler token,
        // so it can never arrive.
        MRGServiceCpp.removeLocalPush(2);
        assertEquals(Collections.singletonList(soon), MRGServiceCpp.getAllLocalPushes());

        // Idling 59 s stops just short of push 1's 60 s; the later hour passes both due times, and
        // the single call shows push 2 stayed cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(CALLS.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertArrayEquals(new Object[] {"push", 1, "Energy", "Full", true}, CALLS.get(0));
        assertEquals(1, CALLS.size());
    }

    @Test
    public void theSupportDeskAnswersAndItsDialogCloses() throws Exception {
        start();
        // The flag is static, so it is set back to false once the answer is read.
        MRGSMyComSupport.UNREAD_ANSWERS = true;
        MRGServiceCpp.checkMyComSupportTickets(30);
        // Nothing after 29 s and the tickets answer at 30 s: the checks require the bridge to
        // delay 30 seconds, not 30 milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(CALLS.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(true, next("tickets")[1]);
        MRGSMyComSupport.UNREAD_ANSWERS = false;

        MRGServiceCpp.openMyComSupport("secret");
        // Dismissing fires the stub's onDismiss listener, and the bridge is expected to report
        // supportClose.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        next("supportClose");
        // The three-argument form must set the category as the dialog's title and the text as its
        // message.
        MRGServiceCpp.openMyComSupport("secret", "Payments", "Gems missing");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Payments", shadowOf(dialog).getTitle().toString());
        assertEquals("Gems missing", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        next("supportClose");
    }

    @Test
    public void cheatsErrorsAnalyticsAndPricesReachMrgs() {
        start();
        MRGService.SENT.clear();
        // The empty reason and the null error type are expected to drop their last argument, and
        // addSamsungProductPrice to arrive as addProductPrice.
        MRGServiceCpp.markUserAsCheater(1, 2, "");
        MRGServiceCpp.markUserAsCheater(1, 2, "speed");
        MRGServiceCpp.sendHandleException("oops", null);
        MRGServiceCpp.sendHandleException("oops", "Lua");
        MRGServiceCpp.sendGAEvent("shop", "buy", "gems", 5);
        MRGServiceCpp.sendGAScreen("map");
        MRGServiceCpp.sendGATimings("load", 300, "map", "first");
        MRGServiceCpp.sendGASocEvent("fb", "share", "url");
        MRGServiceCpp.flurryEvent("win");
        MRGServiceCpp.flurryEvent("win", Collections.singletonMap("level", "3"));
        MRGServiceCpp.flurryEventStart("battle", Collections.emptyMap());
        MRGServiceCpp.flurryEventStop("battle", Collections.emptyMap());
        MRGServiceCpp.sendAFEvent("purchase", "1.99");
        MRGServiceCpp.addSamsungProductPrice("gems", "en", 1.5);
        assertEquals(Arrays.asList("[markUserAsCheater, 1, 2]", "[markUserAsCheater, 1, 2, speed]",
                "[sendHandleException, oops]", "[sendHandleException, oops, Lua]", "[sendGAEvent, shop, buy, gems, 5]",
                "[sendGAScreen, map]", "[sendGATimings, load, 300, map, first]", "[sendGASocEvent, fb, share, url]",
                "[flurryEvent, win]", "[flurryEvent, win, {level=3}]", "[flurryEventStart, battle, {}]",
                "[flurryEventStop, battle, {}]", "[sendAFEvent, purchase, 1.99]", "[addProductPrice, gems, en, 1.5]"),
                MRGService.SENT);
    }

    @Test
    public void theShowcaseAndTheFullscreenBannerLoadAndShow() throws Exception {
        start();
        // The showcase stub always loads with content, hence true.
        MRGServiceCpp.admanLoadData(1);
        assertArrayEquals(new Object[] {"admanLoad", 1, true}, next("admanLoad"));
        MRGServiceCpp.admanSetTitle("Friends' games");
        MRGServiceCpp.admanOpen(1);
        assertEquals(1, next("admanView")[1]);
        MRGServiceCpp.admanClose(1);
        MRGServiceCpp.admanRelease(1);
        // After admanRelease(1) the stub holds no showcase delegate, so this open posts nothing;
        // the empty CALLS after idling confirms it.
        MRGServiceCpp.admanOpen(1);

        MRGServiceCpp.admanLoadData(2);
        // The fullscreen banner is expected to load without content, yet opening it still reports
        // a view.
        assertArrayEquals(new Object[] {"admanLoad", 2, false}, next("admanLoad"));
        MRGServiceCpp.admanOpen(2);
        assertEquals(2, next("admanView")[1]);
        MRGServiceCpp.admanClose(2);
        MRGServiceCpp.admanRelease(2);
        ShadowLooper.idleMainLooper();
        assertTrue(CALLS.isEmpty());
    }
}
