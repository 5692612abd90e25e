/*
 * Static helpers that report build, store and device facts to native game code and perform UI
 * actions for it. Calls that touch the game activity go through invokeUiThreadIfNeeded, so they
 * run on the main thread whether they are called from the game thread or the UI thread. reloadGame
 * instead passes the native reload to the game-center thread helper. Store-dependent answers read
 * FlavorConfig.
 */
package com.my.heroesofutopia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.my.mcgc.MCGameCenterCpp;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.FlavorConfig;

import ru.pelraro.mrgservice.MRGService;

public class UtilsCpp {
    
    /**
     * Returns current build version.
     *
     * @return build version.
     */
	public static String buildVersion()
	{
		// Returned as a string, so callers receive the decimal digits, e.g. "7595".
		return String.valueOf(7595);
	}

	public static boolean canOpenExternalURL(String url)
	{
		// Null or empty input returns false without building an intent.
		if (url == null || url.length() == 0)
			return false;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// True only if some installed activity handles ACTION_VIEW for this URI; it resolves
		// through the application context, so no game activity is needed.
		if (intent.resolveActivity(MRGService.getAppContext().getPackageManager()) != null) {
			return true;
		}
		return false;
	}
	
	public static void closeApplication()
	{
		final Activity gameActivity = GameThreadHelper.getInstance().gameActivity();
		// With no game activity nothing happens; the activity is captured before posting, so the
		// one current at call time is finished.
		if (gameActivity != null) {
		    invokeUiThreadIfNeeded(new Runnable() {
		        @Override
		        public void run() {
		            gameActivity.finish();    
		        }
		    });
		}
	}
	
	public static boolean copyDir(String srcDir, String dstDir)
	{
	    return FileUtils.copyDir(srcDir, dstDir);
	}

	public static String facebookAppId()
	{
		return FlavorConfig.FB_APP_ID;
	}

	public static void generateTestCrash()
	{
		AppActivity.nativeCrash();
	}
	
	public static String getSimOperator()
	{
		TelephonyManager manager = (TelephonyManager)MRGService.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimOperator();
	}
	
	public static int getStoreID()
	{
		return FlavorConfig.getStoreID();
	}
	
	private static void invokeUiThreadIfNeeded(Runnable runnable)
	{
	    // Runs synchronously when already on the main thread; otherwise it posts to the main
	    // looper and returns before the runnable executes.
	    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
	        runnable.run();
	    }
	    else {
	        new Handler(Looper.getMainLooper()).post(runnable);
	    }
	}

	public static boolean isGooglePlayGamesEnabled()
	{
		return FlavorConfig.STORE.equalsIgnoreCase("google");
	}

	public static boolean isUnpaidBuild() {
		// Case-insensitive, so any casing of either store value counts.
		return FlavorConfig.STORE.equalsIgnoreCase("kaboom") || FlavorConfig.STORE.equalsIgnoreCase("bemobi");
	}
	
	public static boolean networkIsReachable()
	{
	    ConnectivityManager manager = (ConnectivityManager)MRGService.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = manager.getActiveNetworkInfo();
	    // A connecting network counts as reachable; null info means no active network.
	    return (info != null && info.isConnectedOrConnecting());
	}

	public static void openExternalURL(final String url)
	{
		if (url == null || url.length() == 0) {
		    return;
		}

		invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Activity gameActivity = GameThreadHelper.getInstance().gameActivity();
                // The activity is looked up when the runnable runs; if it is missing or nothing
                // can handle the URL, the request is silently dropped.
                if (gameActivity != null && intent.resolveActivity(gameActivity.getPackageManager()) != null) {
                    gameActivity.startActivity(intent);
                }
            }
		});
	}
	
	public static void reloadGame()
	{
	    // The native reload is handed to the game-center thread helper rather than called on the
	    // current thread.
	    MCGameCenterCpp.threadHelper.runOnNecessaryThread(new Runnable() {
            @Override
            public void run() {
                reloadGameNative();
            }
        });
	}
	
	static private native void reloadGameNative();
}
